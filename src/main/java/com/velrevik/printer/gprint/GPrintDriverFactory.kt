/*
 * Builds a new GPrintDriver on each createDriver call, giving it a PrinterParametersStorage on the
 * same context, and reports the name it was constructed with.
 */
package com.velrevik.printer.gprint

import android.content.Context
import com.velrevik.printer.coreapi.DriverFactory
import com.velrevik.printer.coreapi.PrinterDriverApi

class GPrintDriverFactory(private val name: String) : DriverFactory {
    override fun createDriver(context: Context, printerIp: String): PrinterDriverApi {
        return GPrintDriver(context, PrinterParametersStorage(context))
    }

    override fun name(): String {
        return name
    }
}
