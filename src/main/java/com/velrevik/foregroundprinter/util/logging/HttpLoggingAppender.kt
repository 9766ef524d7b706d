package com.velrevik.foregroundprinter.util.logging

import android.os.Build
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.AppenderBase
import com.velrevik.foregroundprinter.BuildConfig
import com.velrevik.infrastructure.postJson
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * Posts each log event to the label server as a LogEntry, without waiting for the answer. Events
 * are dropped until PrinterApplication hands over the provider, and while the device has no
 * token. logback.xml puts it behind RateLimitingFilter.
 */
class HttpLoggingAppender : AppenderBase<ILoggingEvent>() {

    override fun append(event: ILoggingEvent) {
        val provider = httpLoggingProvider ?: return
        if (!provider.connectionProvider.hasToken()) return
        val entry = LogEntry(
            level = event.level.toString(),
            message = event.formattedMessage,
            loggerName = event.loggerName,
            threadName = event.threadName,
            appInstanceId = provider.appInstanceIdProvider.get(),
            androidSdkVersion = Build.VERSION.SDK_INT,
            deviceLocalTime = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(Date(event.timeStamp)),
            printServiceVersion = BuildConfig.PRINT_SERVICE_VERSION
        )
        val request = provider.connectionProvider.createHttpRequest(LOGS_PATH).postJson(entry).build()
        // A failed post is not logged: that would feed this appender again.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = Unit
            override fun onResponse(call: Call, response: Response) = response.close()
        })
    }

    companion object {
        const val LOGS_PATH = "/mobileApp/logs"
        private val client = OkHttpClient()

        @JvmStatic
        var httpLoggingProvider: HttpLoggingProvider? = null
    }
}
