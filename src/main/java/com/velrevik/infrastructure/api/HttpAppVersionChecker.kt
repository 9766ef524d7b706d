/*
 * Asks the server whether this app version must be updated by posting an empty JSON body to the
 * check endpoint. Any failure, whether a network error, a non-200 status, a missing body or
 * unreadable JSON, is caught and reported as no update required.
 */
package com.velrevik.infrastructure.api

import com.velrevik.infrastructure.postJson
import com.google.gson.Gson
import okhttp3.OkHttpClient

class HttpAppVersionChecker(private val connectionProvider: ConnectionProvider) {

    private val client = OkHttpClient();

    fun isUpdateRequired() : Boolean {

        val request = connectionProvider.createHttpRequest("/mobileApp/check")
            .postJson(Unit)
            .build()

        return try {
            // The response is closed on every path, so its connection goes back to the pool.
            client.newCall(request).execute().use { response ->
                if (response.code != 200)
                    // Thrown only to reach the catch below, which turns it into false.
                    throw Exception("Unexpected response: ${response.code} ${response.message}")
                val gson = Gson()
                gson.fromJson(response.body!!.string(), CheckResponse::class.java).updateRequired
            }
        } catch (e: Throwable) {
            false
        }
    }

    companion object {
        data class CheckResponse(
            val updateRequired: Boolean
        )
    }
}
