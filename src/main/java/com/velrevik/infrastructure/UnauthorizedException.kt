/*
 * Marks a 401 failure; makeHttpErrorUserFriendly sets the original error as its cause.
 */
package com.velrevik.infrastructure

class UnauthorizedException(cause: Throwable? = null) : Exception(cause)
