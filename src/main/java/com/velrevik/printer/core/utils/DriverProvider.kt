package com.velrevik.printer.core.utils

import android.content.Context
import com.velrevik.printer.core.PrintContext
import com.velrevik.printer.coreapi.PrinterDriverApi

/** common api for provide [PrinterDriverApi] */
interface DriverProvider {
    /** return current printer config */
    val printerConfig: PrinterConfig

    /**
     * return [PrinterDriverApi]
     * @param printContext driver factories object
     * @param appContext application context
     */
    fun getDriver(
        printContext: PrintContext,
        appContext: Context,
    ): PrinterDriverApi
}
