package com.velrevik.printer.zebraprint.utils

import android.content.Context

/**
 * Keeps the address and port the Zebra driver last connected to, in preferences of its own.
 */
object SettingsHelper {
    private const val ZEBRA_SETTINGS = "ZEBRA_SETTINGS"
    private const val ZEBRA_IP = "ZEBRA_IP"
    private const val ZEBRA_PORT = "ZEBRA_PORT"

    fun saveIp(context: Context, ip: String) {
        context.getSharedPreferences(ZEBRA_SETTINGS, Context.MODE_PRIVATE).edit().putString(ZEBRA_IP, ip).apply()
    }

    fun savePort(context: Context, port: String) {
        context.getSharedPreferences(ZEBRA_SETTINGS, Context.MODE_PRIVATE).edit().putString(ZEBRA_PORT, port).apply()
    }
}
