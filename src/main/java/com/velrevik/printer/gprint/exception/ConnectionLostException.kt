package com.velrevik.printer.gprint.exception

/**
 * The link to the printer went down or could not be made.
 */
class ConnectionLostException(message: String) : Exception(message)
