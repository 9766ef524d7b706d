package com.velrevik.printer.gprint.callback

import com.velrevik.printer.gprint.command.GpCom

/**
 * Receives the connection results and printer states of one GPrintDriver.connect call.
 */
interface ConnectionListener {
    /**
     * cause tells why the connection changed, also when it came up.
     */
    fun onConnectionChanged(connected: Boolean, cause: Throwable)

    fun onStateChanged(printerState: GpCom.PrinterState)
}
