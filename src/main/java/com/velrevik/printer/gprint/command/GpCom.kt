/*
 * Two enums that each carry readable text: PrinterState for what the printer reports, and
 * ErrorCode for port write outcomes. getErrorText is a shortcut to an ErrorCode's text.
 */
package com.velrevik.printer.gprint.command

/**
 * Printer states decoded from the status byte, and the result codes of port operations.
 */
object GpCom {

    /**
     * message is public, so callers read it directly; for example, COVER_OPEN gives "Head or cover
     * open".
     */
    enum class PrinterState(val message: String) {
        READY("Ready"),
        OFFLINE("Offline"),
        TIMEOUT("No answer from the printer"),
        COVER_OPEN("Head or cover open"),
        PAPER_JAM("Paper jam"),
        PAPER_ERROR("Out of paper"),
        PAUSE("Paused"),
        PRINTING("Printing"),
        ERROR("Printer error")
    }

    /**
     * text is private, so it can only be read through getErrorCodeMessage or getErrorText.
     */
    enum class ErrorCode(private val text: String) {
        SUCCESS("Success"),
        FAILED("Failed"),
        TIMEOUT("Timeout"),
        PORT_IS_NOT_OPEN("Port is not open"),
        PORT_IS_DISCONNECT("Port is disconnected"),
        UNKNOWN("Unknown error");

        fun getErrorCodeMessage(): String = text
    }

    fun getErrorText(errorCode: ErrorCode): String = errorCode.getErrorCodeMessage()
}
