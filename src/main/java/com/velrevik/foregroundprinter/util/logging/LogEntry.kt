/*
 * Holds one log event's text with its thread, app instance, SDK version, local time and print
 * service version.
 */
package com.velrevik.foregroundprinter.util.logging

data class LogEntry(
        val level: String,
        val message: String,
        val loggerName: String,
        val threadName: String,
        val appInstanceId: String,
        val androidSdkVersion: Int,
        val deviceLocalTime: String,
        val printServiceVersion: String
)
