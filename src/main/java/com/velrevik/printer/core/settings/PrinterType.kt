/*
 * Closed set of supported printer models; each singleton supplies the name that the settings
 * screen lists, shows and saves.
 */
package com.velrevik.printer.core.settings

sealed class PrinterType {

    abstract val printerName: String

    object GPrint : PrinterType() {
        override val printerName: String = GPRINT_NAME
    }

    object Zebra : PrinterType() {
        override val printerName: String = ZEBRA_NAME
    }

    private companion object {

        const val GPRINT_NAME = "GPrint"
        const val ZEBRA_NAME = "Zebra"
    }
}
