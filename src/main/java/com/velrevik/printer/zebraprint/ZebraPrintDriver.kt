/*
 * Drives a Zebra printer over a TCP connection to port 9100 behind the PrinterDriverApi interface.
 * connect saves the IP and port, opens the connection on a computation thread, then polls the
 * printer's status every second on io threads and pushes each change into a subject that a polling
 * error terminates. print is a cold flow that checks the status once and, if Ready, sends the
 * bitmap scaled to printer dots. Status queries and the print call lock this driver, and
 * isPrinting makes polling skip queries while a print runs.
 */
package com.velrevik.printer.zebraprint

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velrevik.printer.coreapi.PrintSettings
import com.velrevik.printer.coreapi.PrinterDriverApi
import com.velrevik.printer.zebraprint.utils.SettingsHelper
import com.zebra.sdk.comm.Connection
import com.zebra.sdk.comm.ConnectionException
import com.zebra.sdk.comm.TcpConnection
import com.zebra.sdk.graphics.internal.ZebraImageAndroid
import com.zebra.sdk.printer.ZebraPrinterFactory
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ZebraPrintDriver(
    private val context: Context,
    private val printerIp: String
) : PrinterDriverApi() {
    /**
     * While true, status polling reports Ready without querying the printer. Volatile, as polling
     * reads it on another thread; the printing and the status queries also take turns on this
     * driver, so they never share the connection at once.
     */
    @Volatile
    private var isPrinting = false
    /**
     * Created on first access, the open in connect or a disconnect that runs first; only connect
     * opens it.
     */
    private val printerConnection by lazy { getZebraPrinterConn() }
    /**
     * Built from printerConnection on the first status query, so it talks over that same
     * connection.
     */
    private val printer by lazy { ZebraPrinterFactory.getInstance(printerConnection) }
    private var connectionSubject = PublishSubject.create<PrinterReadyState>()
    /**
     * clear disposes the open and polling chains but leaves the container usable for a later
     * connect.
     */
    private val subscriptions = CompositeDisposable()
    private val logger = loggerForThis()
    private val printerStateSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Close Zebra printer connection
     */
    override fun disconnect() {
        printerConnection.close()
        subscriptions.clear()
    }

    /**
     * Nothing runs until the flow is collected; each collection queries the status once, prints at
     * most once and emits a single Unit, or throws with the status text when the printer is
     * NotReady.
     */
    override suspend fun print(printSettings: PrintSettings): Flow<Unit> {
        return flow {
            when (val state = getCurrentPrinterState()) {
                is PrinterReadyState.Ready -> {
                    try {
                        // Set before the image is built, so a poll tick in this window reports
                        // Ready instead of querying the printer.
                        isPrinting = true
                        val zebraImg = ZebraImageAndroid(printSettings.bitmap)
                        // belt size is scaled to printer dots
                        synchronized(this@ZebraPrintDriver) {
                            // Both margins are 15 dots; the width is truncated to Int after
                            // scaling. Example: beltWidth 50 and beltHeight 30 give 7.8 × 50 = 390
                            // and 7 × 30 = 210 dots.
                            printer.printImage(
                                zebraImg, ZEBRA_PRINTING_MARGIN, ZEBRA_PRINTING_MARGIN,
                                (ZEBRA_PRINTING_WIDTH_CONST * printSettings.printParams.beltWidth).toInt(),
                                (ZEBRA_PRINTING_HEIGHT_CONST * printSettings.printParams.beltHeight),
                                false
                            )
                        }
                    } catch (e: Throwable) {
                        // Reset before rethrowing, whatever failed, so polling goes back to real
                        // status queries.
                        isPrinting = false
                        throw e
                    }
                    // Cleared before emit, so a failure in the collector cannot leave polling
                    // stuck on Ready.
                    isPrinting = false
                    emit(Unit)
                }
                is PrinterReadyState.NotReady -> {
                    throw Exception(PRINTER_NOT_READY + state.status)
                }
            }
        }
    }

    override fun getPrinterStateSubject(): PublishSubject<Boolean> {
        return printerStateSubject
    }

    /**
     * Returns the subject at once; states arrive only after the open attempt and the first
     * one-second tick. Each call starts another open-and-poll chain, so calling it again without
     * disconnect adds a second poller.
     */
    override fun connect(): Observable<PrinterReadyState> {
        // A subject ended by a lost connection is replaced, so a reconnect reports new states.
        if (connectionSubject.hasThrowable()) connectionSubject = PublishSubject.create()
        // A failed open is only logged, so polling starts anyway and the first status query that
        // throws ConnectionException ends the subject with an error.
        val connectionDisposable = Observable.fromCallable { saveSettingsAndOpenConnection() }
            .subscribeOn(Schedulers.computation())
            .observeOn(Schedulers.computation())
            .subscribe {
                pollPrinterState()
            }
        subscriptions.add(connectionDisposable)
        return connectionSubject
    }

    override fun checkPermission(): Boolean {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        // False when the Wi-Fi service cannot be obtained.
        return wifiManager?.isWifiEnabled ?: false
    }

    override fun requestPermission() {
        val intent = Intent("PRINT_SERVICE_ACTION")
        intent.putExtra("PRINT_SERVICE_MESSAGE", "REQUEST_WIFI_ON")
        // Local broadcast, so only a receiver in this app registered for this action gets the
        // request.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Check every 1 seconds current printer status
     * If current status don't equal to prev status when we save current status to [connectionSubject]
     * If an error was occurred push it to [connectionSubject]
     */
    private fun pollPrinterState() {
        // The first tick comes after one second; timeInterval's elapsed time is ignored by map.
        // Whether repeated states are suppressed depends on PrinterReadyState's equals.
        val getStatusDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .timeInterval()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map {
                if (isPrinting) {
                    PrinterReadyState.Ready(READY_TO_PRINT)
                } else {
                    try {
                        getCurrentPrinterState()
                    } catch (e: ConnectionException) {
                        // Any exception from map reaches the error handler below; this only
                        // rewraps ConnectionException with a readable message.
                        throw Exception("Connection exception\nError: $e")
                    }
                }
            }
            .distinctUntilChanged()
            .subscribe({
                connectionSubject.onNext(it)
            }, { e ->
                logger.info("Lost connection with Zebra printer\nError: $e")
                // onError terminates the subject. It emits nothing afterwards, and later
                // subscribers only receive this error, until the next connect replaces it.
                connectionSubject.onError(Exception("Lost connection with Zebra printer\nError: $e"))
                // Also disposes the connect chain, so no further ticks query the printer.
                subscriptions.clear()
            })
        subscriptions.add(getStatusDisposable)
    }

    /**
     * Get current printer status
     */
    @Throws(ConnectionException::class)
    @Synchronized
    private fun getCurrentPrinterState(): PrinterReadyState {
        // Checks run in order and the first match wins: ready-to-print outranks every fault flag,
        // a cold head still counts as Ready, and a printer both paused and out of paper reports
        // PRINTER_IS_PAUSED.
        val printerStatus = printer.currentStatus
        return when {
            printerStatus.isReadyToPrint                -> PrinterReadyState.Ready(printerStatus = READY_TO_PRINT)
            printerStatus.isHeadCold                    -> PrinterReadyState.Ready(printerStatus = HEAD_IS_COLD)
            printerStatus.isHeadTooHot                  -> PrinterReadyState.NotReady(printerStatus = HEAD_IS_TOO_HOT)
            printerStatus.isPartialFormatInProgress     -> PrinterReadyState.NotReady(printerStatus = PARTIAL_FORMAT_IN_PROGRESS)
            printerStatus.isReceiveBufferFull           -> PrinterReadyState.NotReady(printerStatus = RECEIVE_BUFFER_IS_FULL)
            printerStatus.isPaused                      -> PrinterReadyState.NotReady(printerStatus = PRINTER_IS_PAUSED)
            printerStatus.isRibbonOut                   -> PrinterReadyState.NotReady(printerStatus = RIBBON_OUT)
            printerStatus.isHeadOpen                    -> PrinterReadyState.NotReady(printerStatus = HEAD_IS_OPEN)
            printerStatus.isPaperOut                    -> PrinterReadyState.NotReady(printerStatus = PAPER_OUT)
            else                                        -> PrinterReadyState.NotReady(printerStatus = UNKNOWN_ERROR)
        }
    }

    private fun saveSettingsAndOpenConnection() {
        SettingsHelper.saveIp(context, printerIp)
        SettingsHelper.savePort(context, ZEBRA_PORT)
        try {
            printerConnection.open()
        } catch (e: ConnectionException) {
            Log.e(CONNECTION_EXCEPTION, CANT_CONNECT_ZEBRA)
        }
    }

    private fun getZebraPrinterConn(): Connection {
        val port = try {
            // ZEBRA_PORT parses to 9100; 0 is used only if the text is not a number.
            ZEBRA_PORT.toInt()
        } catch (e: NumberFormatException) {
            0
        }
        return TcpConnection(printerIp, port)
    }

    private companion object {
        const val READY_TO_PRINT = "Ready to print"
        const val RIBBON_OUT = "Ribbon out"
        const val PAPER_OUT = "Paper out"
        const val ZEBRA_PRINTING_MARGIN = 15
        const val ZEBRA_PRINTING_HEIGHT_CONST = 7
        const val ZEBRA_PRINTING_WIDTH_CONST = 7.8
        const val UNKNOWN_ERROR = "Unknown error"
        const val ZEBRA_PORT = "9100"
        const val HEAD_IS_COLD = "Head is cold"
        const val HEAD_IS_TOO_HOT = "Head is too hot"
        const val PARTIAL_FORMAT_IN_PROGRESS = "Partial format in progress"
        const val RECEIVE_BUFFER_IS_FULL = "Receive buffer is full"
        const val PRINTER_IS_PAUSED = "Printer is paused"
        const val HEAD_IS_OPEN = "Head is open"
        const val CANT_CONNECT_ZEBRA = "Can not connect to Zebra"
        const val CONNECTION_EXCEPTION = "ConnectionException"
        const val PRINTER_NOT_READY = "Printer not ready: "
    }
}
