/*
 * Builds the current printer driver by reading the printer id and IP from PrinterConfig and
 * passing them to the DriverFactoryProvider held by the given PrintContext.
 */
package com.velrevik.printer.core.utils

import android.content.Context
import com.velrevik.printer.core.PrintContext
import com.velrevik.printer.coreapi.PrinterDriverApi

/** implement [DriverProvider]  */
class DriverProviderImpl(override val printerConfig: PrinterConfig): DriverProvider {

    override fun getDriver(printContext: PrintContext, appContext: Context): PrinterDriverApi {
        // Missing id or IP values become empty strings, and the lookup throws if no factory has
        // that name.
        val key = printerConfig.getPrinterId().orEmpty()
        return printContext.driverFactoryProvider.getDriver(
            printerName = key,
            context = appContext,
            printerIp = printerConfig.getPrinterIp().orEmpty(),
        )
    }
}
