/*
 * Exception for unauthorized cases, optionally wrapping the underlying cause.
 */
package com.velrevik.labelprinter.auth

class UnauthorizedException(cause: Throwable? = null) : Exception(cause)
