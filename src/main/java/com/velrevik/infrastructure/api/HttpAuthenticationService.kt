/*
 * Implements AuthenticationService over HTTP for device logout, while token checks and removal
 * delegate to the shared ConnectionProvider.
 */
package com.velrevik.infrastructure.api

import com.velrevik.infrastructure.postJson
import java.io.IOException
import okhttp3.OkHttpClient

class HttpAuthenticationService(private val connectionProvider: ConnectionProvider)
    : AuthenticationService {

    private val client = OkHttpClient();

    @Throws(IOException::class)
    override fun logoutDevice() {
        val request = connectionProvider.createHttpRequest("/auth/devices/logout")
            .postJson(Unit)
            .build()
        // The response is closed either way, so its connection goes back to the pool.
        client.newCall(request).execute().use { response ->
            if (response.code != 200)
                // A non-200 status throws before revokeToken runs, so the local token is kept when
                // the server did not confirm logout.
                throw Exception("Unexpected response: ${response.code} ${response.message}")
        }

        // Reached only after a 200 response; a network error from execute propagates and also
        // leaves the token in place.
        connectionProvider.revokeToken()
    }

    override fun hasToken(): Boolean = connectionProvider.hasToken()

    override fun revokeToken() = connectionProvider.revokeToken()
}
