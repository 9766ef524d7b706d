/*
 * Keeps the auth token and server environment in SharedPreferences and builds SignalR hub
 * connections and OkHttp request builders from them. Each getter rereads the preferences, so a
 * setEnvironment or revokeToken call affects the next request or connection built. Both outgoing
 * paths attach the same AuthToken and AppVersion headers.
 */
package com.velrevik.infrastructure.api

import android.content.SharedPreferences
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.microsoft.signalr.TransportEnum
import okhttp3.ConnectionPool
import okhttp3.Request

class ConnectionProvider(
    private val prefs: SharedPreferences,
    private val appVersion: String
) {

    /**
     * Shared by every hub connection this instance creates, so their HTTP clients reuse one pool.
     */
    private val signalrConnectionPool = ConnectionPool()

    val token
        get() = prefs.getString(TOKEN_KEY, "")!!

    private fun setToken(token: String) {
        // commit writes synchronously, so the value is stored before this returns.
        prefs.edit().putString(TOKEN_KEY, token).commit()
    }

    val environment
        get(): LabelPrinterEnvironment {
            val string = prefs.getString(ENVIRONMENT_KEY, "")!!
            // An empty or unparseable stored string falls back to PROD_PIZZA, since anything
            // parseString throws is caught.
            return try {
                LabelPrinterEnvironment.parseString(string)
            } catch (e: Throwable) {
                LabelPrinterEnvironment.PROD_PIZZA
            }
        }

    fun setEnvironment(environment: LabelPrinterEnvironment) {
        prefs.edit().putString(ENVIRONMENT_KEY, environment.toString()).commit()
    }

    fun setEnvironment(address: String, port: Int?, token: String, skipNegotiation: Boolean) {
        // A missing port or 443 means SSL on 443; any other port, such as 8080, turns SSL off.
        val environment =
            if (port == null || port == 443)
                LabelPrinterEnvironment(address, 443, true, skipNegotiation)
            else
                LabelPrinterEnvironment(address, port, false, skipNegotiation)
        setEnvironment(environment)
        setToken(token)
    }

    fun hasToken() : Boolean {
        return token.isNotEmpty()
    }

    fun revokeToken() {
        setToken("")
    }

    val httpBaseUrl get(): String {
        val environment = environment
        val scheme = if (environment.useSsl) "https" else "http"
        return "$scheme://${environment.address}:${environment.port}"
    }

    val address get() = environment.address

    fun createHubConnection(): HubConnection {
        val builder = HubConnectionBuilder.create(httpBaseUrl + "/print")
        builder.withHeader("AuthToken", token)
        builder.withHeader("AppVersion", appVersion)
        builder.setHttpClientBuilderCallback {
            it.connectionPool(signalrConnectionPool)
        }
        // Skipping negotiation means the transport cannot be agreed with the server, so WebSockets
        // is fixed here.
        if (environment.skipNegotiation) {
            builder.withTransport(TransportEnum.WEBSOCKETS)
            builder.shouldSkipNegotiate(true)
        }
        return builder.build()
    }

    fun createHttpRequest(relativeUrl: String): Request.Builder {
        return Request.Builder()
            .url(httpBaseUrl + relativeUrl)
            .header("AuthToken", token)
            .header("AppVersion", appVersion)
    }

    companion object {
        const val TOKEN_KEY = "authtoken"
        private const val ENVIRONMENT_KEY = "environment"
    }
}
