/*
 * Singleton result reporting that the printer was paused, code PRINTER_PAUSED.
 */
package ru.velrevik.gprinter.domain

object PrinterPausedLabelPrintResult : LabelPrintResult("PRINTER_PAUSED", "Printer was paused")
