/*
 * Singleton result for printing with no printer connected, code NO_PRINTER.
 */
package ru.velrevik.gprinter.domain

object NoPrinterLabelPrintResult : LabelPrintResult("NO_PRINTER", "Printer not connected")
