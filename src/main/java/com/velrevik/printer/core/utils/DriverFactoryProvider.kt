package com.velrevik.printer.core.utils

import android.content.Context
import com.velrevik.printer.coreapi.DriverFactory
import com.velrevik.printer.coreapi.PrinterDriverApi

/**
 * Service for provide printer driver relative to it name.
 * @param driverFactories list of drivers or driver providers
 */
class DriverFactoryProvider(
    private val driverFactories: List<@JvmSuppressWildcards DriverFactory>
) {

    /**
     * Return driver for the given name
     * @param printerName name of printer whose driver want to be found
     * @param context context of application
     * @param printerIp ip of printer
     */
    fun getDriver(
        printerName: String,
        context: Context,
        printerIp: String,
    ): PrinterDriverApi {
        // The first factory whose name matches exactly wins, and later duplicates are ignored. The
        // match is case-sensitive, and an unmatched name throws.
        return driverFactories.find { factory -> factory.name() == printerName }
            ?.createDriver(
                context = context,
                printerIp = printerIp,
            )
            ?: throw Exception("unknown driver name")
    }
}
