/*
 * Builds BroadcastReceivers that respond to every broadcast they get the same way: they ignore the
 * intent's action and extras and send ConnectToDriverCommand to the service's command handler.
 */
package com.velrevik.printer.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.velrevik.printer.core.entity.ServiceCommand

class BluetoothConnectionReceiverFactory(private val service: PrintService) : () -> BroadcastReceiver {

    override fun invoke(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                service.commandHandler(ServiceCommand.ConnectToDriverCommand)
            }
        }
    }
}
