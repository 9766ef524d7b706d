/*
 * Singleton result for a label that printed successfully, code SUCCESS.
 */
package ru.velrevik.gprinter.domain

object SuccessLabelPrintResult : LabelPrintResult("SUCCESS", "Success")
