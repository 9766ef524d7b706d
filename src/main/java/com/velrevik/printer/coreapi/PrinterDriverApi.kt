/*
 * Sets out the abstract printer driver contract and the shared string constants for intent
 * actions, connection states and extra keys. Callers connect through an RxJava Observable of
 * readiness states and watch a PublishSubject of Boolean printer state. They submit jobs with the
 * suspending print, which returns a Kotlin Flow. Checking and requesting permission are separate
 * calls.
 */
package com.velrevik.printer.coreapi

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.flow.Flow

abstract class PrinterDriverApi {

    /**
     * Readiness result emitted by connect; both variants pass their status text up, so callers can
     * read status without checking the variant.
     */
    sealed class PrinterReadyState(val status: String) {
        data class Ready(val printerStatus: String) : PrinterReadyState(printerStatus)
        data class NotReady(val printerStatus: String) : PrinterReadyState(printerStatus)
    }

    /**
     * Outcome of a print attempt; either variant exposes its printer status text through the base
     * status property.
     */
    sealed class PrintCompletionStatus(val status: String) {
        data class PrintedOut(val printerStatus: String) : PrintCompletionStatus(printerStatus)
        data class PrintedOutNot(val printerStatus: String) : PrintCompletionStatus(printerStatus)
    }

    /**
     * Receivers match these by string value, not constant name, and several values differ from
     * their names, so senders and receivers should both use the constants.
     */
    companion object {
        const val ACTION_SHOW_REC_BUTTON = "ACTION_SHOW_REC_BUTTON"
        const val ACTION_CONNECT_TO_DRIVER = "ACTION_CONNECT_TO_DRIVER"
        const val ACTION_PRINT_PICTURE = "ACTION_PRINT_PICTURE"
        const val ACTION_FAKE_PRINT = "ACTION_FAKE_PRINT"
        const val ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE"
        const val ACTION_UPDATE_PRINTER_IP = "ACTION_UPDATE_PRINTER_IP"
        const val ACTION_UPDATE_BELT_SIZE = "ACTION_CHANGE_BELT_SIZE"
        const val ACTION_CHANGE_DRIVER = "ACTION_CHANGE_DRIVER"

        const val NOT_READY = "NOT_READY"
        const val CONNECTING = "CONNECTING"
        const val CONNECTED = "CONNECTED"
        const val DISCONNECTED = "DISCONNECTED"
        const val PRINTING = "PRINTING"
        const val RECONNECTING = "RECONNECTING"

        const val STICKER_COUNT = "STICKER_COUNT"
        const val PRINT_PARAMS = "ROTATION_ANGLE"
        const val REQUEST_BLUETOOTH_ON = "REQUEST_BLUETOOTH_ON"
        const val REQUEST_WIFI_ON = "REQUEST_WIFI_ON"
        const val PRINT_SERVICE_ACTION = "PRINT_SERVICE_ACTION"
        const val PRINT_SERVICE_BITMAP = "PRINT_SERVICE_HTML"
        const val PRINT_SERVICE_MESSAGE = "PRINT_SERVICE_MESSAGE"
        const val TEMPLATE = "TEMPLATE"
        const val STICKER_INFO = "STICKER_INFO"
        const val STICKER_ID = "STICKER_ID"
        const val PAYLOAD = "PAYLOAD"
        const val SHOW_TOAST_INFO = "SHOW_TOAST_INFO"
        const val TEXT_FOR_TOAST = "TEXT_FOR_TOAST"
        const val PRINT_FAKE_STICKER = "PRINT_FAKE_STICKER"
    }

    abstract fun connect(): Observable<PrinterReadyState>

    abstract fun disconnect()

    abstract fun getPrinterStateSubject(): PublishSubject<Boolean>
    abstract suspend fun print(printSettings: PrintSettings): Flow<Unit>
    abstract fun checkPermission(): Boolean
    abstract fun requestPermission()
}
