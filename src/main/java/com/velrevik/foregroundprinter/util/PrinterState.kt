/*
 * Lists the printer connection states as singleton objects, including INIT, which has no
 * PrinterMessage counterpart.
 */
package com.velrevik.foregroundprinter.util

sealed class PrinterState() {
    object INIT : PrinterState()
    object NOT_READY : PrinterState()
    object DISCONNECTED : PrinterState()
    object CONNECTING : PrinterState()
    object CONNECTED : PrinterState()
    object RECONNECTING : PrinterState()
    object PRINTING : PrinterState()
}
