/*
 * Builds the HTTP stack. One singleton OkHttpClient adds headers, picks the host and logs traffic.
 * Retrofit is layered over it, using the base URL ConnectionProvider holds when Retrofit is built.
 * ConnectionProvider reads the unqualified "db" preferences and is shared by the host provider,
 * Retrofit and the authentication service.
 */
package com.velrevik.foregroundprinter.di.modules

import android.content.SharedPreferences

import com.velrevik.foregroundprinter.util.HeaderInterceptor
import com.velrevik.foregroundprinter.util.HostProvider
import com.velrevik.foregroundprinter.util.HostSelectionInterceptor
import com.velrevik.foregroundprinter.util.appVersion
import com.velrevik.infrastructure.api.AuthenticationService
import com.velrevik.infrastructure.api.ConnectionProvider
import com.velrevik.infrastructure.api.HttpAuthenticationService

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkModule {

    /**
     * OkHttp runs application interceptors in the order they were added. Headers are set first and
     * the host is chosen second, so the HEADERS-level logger, added last, prints the final request
     * headers and the response headers but never bodies.
     */
    @Provides
    @Singleton
    fun okhttpClient(prefs: SharedPreferences, hostProvider: HostProvider) = OkHttpClient.Builder()
        .addInterceptor(HeaderInterceptor(prefs, appVersion))
        .addInterceptor(HostSelectionInterceptor(hostProvider))
        .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
        .build()

    /**
     * Unscoped: every request builds a new Retrofit from httpBaseUrl at that moment. baseUrl
     * throws IllegalArgumentException if the stored string is not a valid HTTP URL.
     */
    @Provides
    fun providesRetrofit(okHttpClient: OkHttpClient, provider: ConnectionProvider): Retrofit =
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(provider.httpBaseUrl)
            .client(okHttpClient)
            .build()

    @Singleton
    @Provides
    fun provideConnectionProvider(prefs: SharedPreferences) = ConnectionProvider(prefs, appVersion)

    @Singleton
    @Provides
    fun provideHostProvider(connectionProvider: ConnectionProvider): HostProvider {
        // The getter reads httpBaseUrl on every access, so a changed value reaches later callers
        // without rebuilding the client.
        return object : HostProvider {
            override val host: String
                get() = connectionProvider.httpBaseUrl
        }
    }

    @Singleton
    @Provides
    fun provideHttpAuthenticationService(
        connectionProvider: ConnectionProvider
    ): AuthenticationService = HttpAuthenticationService(connectionProvider)
}
