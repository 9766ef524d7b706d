/*
 * Non-singleton error result whose technical code appends the printer state when one is supplied.
 */
package ru.velrevik.gprinter.domain

import ru.velrevik.gprinter.domain.core.PrinterState

class UnknownErrorLabelPrintResult(printerState: PrinterState?) : LabelPrintResult(
        if (printerState == null) "UNKNOWN_ERROR" else "UNKNOWN_ERROR with printer state $printerState",
        "Unknown error")
