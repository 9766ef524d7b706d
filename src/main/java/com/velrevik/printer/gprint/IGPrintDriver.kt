/*
 * Exposes the driver's printer state as an RxJava stream, plus a request code for enabling
 * Bluetooth.
 */
package com.velrevik.printer.gprint

import com.velrevik.printer.gprint.command.GpCom
import io.reactivex.Observable

interface IGPrintDriver {
    val printerState: Observable<GpCom.PrinterState>

    companion object{
        const val REQUEST_ENABLE_BT = 2
    }
}
