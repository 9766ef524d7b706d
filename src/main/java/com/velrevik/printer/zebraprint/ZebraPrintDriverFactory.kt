/*
 * Creates a ZebraPrintDriver for a given context and printer IP, and reports the name the factory
 * was constructed with.
 */
package com.velrevik.printer.zebraprint

import android.content.Context
import com.velrevik.printer.coreapi.DriverFactory
import com.velrevik.printer.coreapi.PrinterDriverApi

class ZebraPrintDriverFactory(val name: String): DriverFactory {

    override fun name(): String = name

    override fun createDriver(context: Context, printerIp: String): PrinterDriverApi {

        return ZebraPrintDriver(context, printerIp)
    }
}
