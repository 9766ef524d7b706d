/*
 * Models each kind of printer message. Kinds without a payload are singleton objects, and kinds
 * with a payload are data classes. getParams exposes the text payload of the two text-carrying
 * kinds as a map.
 */
package com.velrevik.foregroundprinter.util

import android.content.Intent

sealed class PrinterMessage {
    object NOT_READY : PrinterMessage()
    object DISCONNECTED : PrinterMessage()
    object PRINTING : PrinterMessage()
    object CONNECTED : PrinterMessage()
    object CONNECTING : PrinterMessage()
    data class SHOW_TOAST_INFO(val message: String) : PrinterMessage()
    data class Unsupported(val message: String) : PrinterMessage()
    object RECONNECTING : PrinterMessage()
    object REQUEST_BLUETOOTH : PrinterMessage()
    object REQUEST_WIFI : PrinterMessage()
    data class PRINT_FAKE_STICKER(val intent: Intent) : PrinterMessage()

    /**
     * Unsupported("X") gives {message=X}. PRINT_FAKE_STICKER falls to else and returns null, so
     * its Intent is not included.
     */
    fun getParams(): Map<String, String>? = when (this) {
        is Unsupported -> mapOf(
                "message" to this.message,
        )
        is SHOW_TOAST_INFO -> mapOf(
                "message" to this.message,
        )
        else -> null
    }
}
