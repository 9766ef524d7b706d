/*
 * Groups device logout with checking for and removing the stored auth token, independent of
 * transport.
 */
package com.velrevik.infrastructure.api

import java.io.IOException

interface AuthenticationService {
    @Throws(IOException::class)
    fun logoutDevice()
    fun hasToken() : Boolean
    fun revokeToken()
}
