/*
 * Receives printer broadcasts, maps each to a PrinterMessage and passes it to the callback given
 * at construction.
 */
package com.velrevik.foregroundprinter.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class PrinterMessageReceiver(
        private val onMessageAction: (PrinterMessage) -> Unit
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val rawMessage = getMessage(intent)
        val message: PrinterMessage = mapRawPrinterMessage(rawMessage, intent)
        onMessageAction.invoke(message)
    }

    /**
     * A missing extra becomes an empty string, which the mapper reports as Unsupported.
     */
    private fun getMessage(intent: Intent) = intent.getStringExtra("PRINT_SERVICE_MESSAGE") ?: ""
}
