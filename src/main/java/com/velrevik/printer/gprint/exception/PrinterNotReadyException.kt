package com.velrevik.printer.gprint.exception

/**
 * The printer cannot take a label now; message holds its state or the error code.
 */
class PrinterNotReadyException(message: String) : Exception(message)
