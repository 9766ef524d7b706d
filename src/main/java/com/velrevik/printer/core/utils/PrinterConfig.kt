/*
 * Supplies the printer's IP and ID, and either may be null.
 */
package com.velrevik.printer.core.utils

interface PrinterConfig {

    fun getPrinterIp(): String?

    fun getPrinterId(): String?

}
