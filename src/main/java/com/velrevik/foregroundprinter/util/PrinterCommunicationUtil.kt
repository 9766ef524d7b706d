/*
 * Registers a PrinterMessageReceiver on the app-local broadcast bus for the PRINT_SERVICE_ACTION
 * action only, and unregisters it.
 */
package com.velrevik.foregroundprinter.util

import android.content.Context
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

object PrinterCommunicationUtil {
    fun registerReceiver(context: Context, receiver: PrinterMessageReceiver) {
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(receiver, IntentFilter("PRINT_SERVICE_ACTION"))
    }

    /**
     * Pass the same instance given to registerReceiver, or nothing is removed.
     */
    fun unregisterReceiver(context: Context, receiver: PrinterMessageReceiver) {
        LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(receiver)
    }
}
