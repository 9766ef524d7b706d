package com.velrevik.foregroundprinter.util

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class HostSelectionInterceptor(private val hostProvider: HostProvider) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Scheme, host and port come from the registered environment; path and query are kept.
        val base = hostProvider.host.toHttpUrl()
        val newUrl = request.url.newBuilder()
                .scheme(base.scheme).host(base.host).port(base.port)
                .build()

        val newRequest = request.newBuilder()
                .url(newUrl)
                .build()

        return chain.proceed(newRequest)
    }
}
