package com.velrevik.foregroundprinter.util

import okhttp3.Interceptor
import okhttp3.Response

class HostSelectionInterceptor(private val hostProvider: HostProvider) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Only the host is replaced. Scheme, port, path and query of the original URL are kept.
        val newUrl = request.url.newBuilder()
                .host(hostProvider.host)
                .build()

        val newRequest = request.newBuilder()
                .url(newUrl)
                .build()

        return chain.proceed(newRequest)
    }
}
