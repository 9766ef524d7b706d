/*
 * Adds two headers to every outgoing OkHttp request. One is a token read from SharedPreferences on
 * each call, so a newly stored token applies at once; the other is the version string passed in at
 * construction.
 */
package com.velrevik.foregroundprinter.util

import android.content.SharedPreferences

import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(private val prefs: SharedPreferences,
                        private val appVersion: String) : Interceptor {

    companion object{
        const val AuthToken = "AuthToken"
        const val AppVersion = "AppVersion"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // addHeader appends, so a header of the same name already on the request is kept alongside
        // this one.
        val requestBuilder = original.newBuilder()
                .addHeader(AuthToken, getToken())
                .addHeader(AppVersion, appVersion)

        val request = requestBuilder.build()

        return chain.proceed(request)
    }

    /**
     * A missing "authtoken" key falls back to an empty string, so the header is still sent with an
     * empty value.
     */
    private fun getToken() = prefs.getString("authtoken", "")!!
}
