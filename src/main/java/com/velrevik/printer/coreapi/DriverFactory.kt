/*
 * Defines how to build a named printer driver for a given printer IP.
 */
package com.velrevik.printer.coreapi

import android.content.Context

interface DriverFactory {
    fun name(): String

    fun createDriver(context: Context, printerIp: String): PrinterDriverApi
}
