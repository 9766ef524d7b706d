/*
 * Drives a Bluetooth label printer: it finds and connects to the device, keeps connection state,
 * and turns print settings into TSC commands sent over a GpDevice port. The connect() Observable
 * installs a listener that the broadcast receiver, the main-thread Handler and the
 * device-discovery callback all report through, so connect() must run before any of them fires.
 * Connection parameters live in mPrinterParam, are loaded from settingsStorage and saved when a
 * connection succeeds. print() runs each printer call on a single waiting thread under a 10 s
 * timeout. Every refused or failed print starts a poll that signals printerStateSubject once the
 * printer reads READY again.
 */
package com.velrevik.printer.gprint

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.velrevik.driver.R
import com.velrevik.printer.coreapi.PrintParams
import com.velrevik.printer.coreapi.PrintSettings
import com.velrevik.printer.coreapi.PrinterDriverApi
import com.velrevik.printer.gprint.callback.BluetoothDeviceCallback
import com.velrevik.printer.gprint.callback.ConnectionListener
import com.velrevik.printer.gprint.command.GpCom
import com.velrevik.printer.gprint.command.TscCommand
import com.velrevik.printer.gprint.entity.BitmapPrinterTask
import com.velrevik.printer.gprint.exception.ConnectionLostException
import com.velrevik.printer.gprint.exception.PrinterNotReadyException
import com.velrevik.printer.gprint.io.GpDevice
import com.velrevik.printer.gprint.io.PrinterParameters

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.net.ConnectException
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.slf4j.LoggerFactory

class GPrintDriver(private val context: Context, private val settingsStorage: PrinterParametersStorage) :
    PrinterDriverApi() {

    /**
     * Set by connect(listener); the receiver, the handler and the device callback all call it, so
     * they throw if they fire before connect() has run.
     */
    private lateinit var connectionListener: ConnectionListener
    /**
     * Holds the READY poll started by checkForReadyState; disconnect() disposes it.
     */
    private var waitForReadySubscription: Disposable? = null

    /**
     * Every waitCallOnPrinter call runs on this one thread, so the printer calls made by print()
     * run one after another.
     */
    private val waitingContext = newSingleThreadContext("Waiting")
    /**
     * SupervisorJob means a failed printer call does not cancel the scope for later calls.
     */
    private val waitingScope = CoroutineScope(waitingContext + SupervisorJob())

    private val printingScope: CoroutineScope = CoroutineScope(newSingleThreadContext("PRINTING_THREAD_NAME"))
    /**
     * Milliseconds; each waitCallOnPrinter call gives up after this.
     */
    private val printerCommandTimeout = 10_000L

    val logger = LoggerFactory.getLogger(this::class.java.simpleName)!!

    /**
     * Read once at construction and again on disconnect(); the handler and the connect paths
     * change it in place.
     */
    private var mPrinterParam: PrinterParameters =
        settingsStorage.loadParameters()

    private val printerStateSubject = PublishSubject.create<Boolean>()

    override fun getPrinterStateSubject() = printerStateSubject

    private val registeredReceivers: MutableList<BroadcastReceiver> by lazy {
        ArrayList<BroadcastReceiver>()
    }

    private val mDevice: GpDevice by lazy { GpDevice() }

    /**
     * Must stay lazy: bluetoothDeviceCallback is declared further down, so an eager initializer
     * would pass it before it is set.
     */
    private val helper: ConnectionHelper by lazy { ConnectionHelper(context, registeredReceivers, bluetoothDeviceCallback) }

    /**
     * Starts as OFFLINE and gets the queried printer state each time connect() emits Ready.
     */
    private val stateBehaviorSubject: BehaviorSubject<GpCom.PrinterState> by lazy {
        BehaviorSubject.createDefault(
            GpCom.PrinterState.OFFLINE
        )
    }

    private val mBluetoothReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED == action ||
                BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED == action
            ) {
                // Closing the port and reporting OFFLINE first makes the connect() stream fail
                // before reconnect() starts a fresh attempt.
                mDevice.closePort()
                connectionListener.onStateChanged(GpCom.PrinterState.OFFLINE)
                reconnect()
            }
            if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                // The -1 default never equals STATE_OFF, so an intent without the extra is
                // ignored.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    connectionListener.onConnectionChanged(
                        false,
                        ConnectionLostException("Local Bluetooth adapter is off")
                    )
                }
            }
        }

        override fun toString(): String {
            return "mBluetoothReceiver"
        }
    }

    val handler: Handler = @SuppressLint("HandlerLeak") object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val command: ByteArray?
            when (msg.what) {
                // connection state
                GpDevice.MESSAGE_STATE_CHANGE -> {
                    // Each of these three checks handles one status value; any other status passes
                    // through all of them with no effect.
                    when (msg.data.getInt(GpDevice.DEVICE_STATUS)) {
                        GpDevice.STATE_CONNECTION_LOST -> {
                            connectionListener.onConnectionChanged(false, ConnectionLostException("State connection lost"))
                        }
                        else -> {
                        }
                    }
                    when (msg.data.getInt(GpDevice.DEVICE_STATUS)) {
                        GpDevice.STATE_CONNECTION_FAILED -> {
                            // Cleared only in memory, so the next getBluetoothDevice call skips
                            // the saved-address and paired-device routes and asks the helper for
                            // an address.
                            mPrinterParam.bluetoothAddr = ""
                            mPrinterParam.isPairedDevice = false
                            connectionListener.onConnectionChanged(false, ConnectionLostException("State connection failed"))
                        }
                        else -> {
                        }
                    }
                    when (msg.data.getInt(GpDevice.DEVICE_STATUS)) {
                        GpDevice.STATE_CONNECTED -> {
                            mPrinterParam.isPairedDevice = true
                            // The only place where a working address is stored; the discovery
                            // callback and the paired-device scan change it only in memory.
                            settingsStorage.saveParameters(mPrinterParam)

                            connectionListener.onConnectionChanged(true, ConnectException("State connected"))
                        }
                        else -> {
                        }
                    }
                }
                // data read from the device
                GpDevice.MESSAGE_READ -> {
                    // Only the first len bytes are copied; any later bytes in the array are
                    // ignored.
                    val len = msg.data.getInt(GpDevice.DEVICE_READ_CNT)
                    command = msg.data.getByteArray(GpDevice.DEVICE_READ)
                    for (i in 0 until len) {
                        // byte 19 is the XOFF flow-control character
                        if (command!![i] != 19.toByte()) {
                            // If the receive queue is null the bytes are dropped.
                            mDevice.mReceiveQueue?.offer(command[i])
                        }
                    }
                }
                // device connected
                3 -> {
                    val deviceName = msg.obj as ByteArray
                    showToast(context,
                        "Connected to " + String(deviceName),
                        false
                    )
                }
                else -> {
                }
            }
        }
    }

    private val bluetoothDeviceCallback = object : BluetoothDeviceCallback{
        override fun onDeviceReady(address: String) {
            // The connect call runs on a new thread, not on the caller's thread.
            val thread = Thread(Runnable {
                // Kept in memory only; it is saved when the handler later sees STATE_CONNECTED.
                mPrinterParam.bluetoothAddr = address
                mPrinterParam.isPairedDevice = true
                helper.connectToDevice(mPrinterParam, mDevice, handler)
            })
            thread.start()
        }

        override fun onNoDeviceFound() {
            showToast(context, R.string.printer_no_found, true)
            connectionListener.onConnectionChanged(false, ConnectException("Printer not detected"))
        }

    }

    /**
     * Each subscription installs a new listener: a connection emits Ready, a lost or failed
     * connection or an OFFLINE state ends the stream with an error.
     */
    override fun connect(): Observable<PrinterDriverApi.PrinterReadyState> =
        Observable.create<PrinterDriverApi.PrinterReadyState> { emitter ->
            this.connect(object : ConnectionListener {
                override fun onConnectionChanged(connected: Boolean, cause: Throwable) {
                    // Events that arrive after the subscriber has gone are dropped.
                    if (emitter.isDisposed) return

                    if (connected) {
                        // Sends a buffer of REPAIR_BYTE_ARRAY_SIZE bytes, all zero as a new
                        // ByteArray is, before Ready is emitted.
                        repairPrinterAfter()
                        emitter.onNext(PrinterDriverApi.PrinterReadyState.Ready("Connected"))
                    } else {
                        logger.info(cause.message)
                        emitter.onError(Exception(cause.message))
                    }
                }

                override fun onStateChanged(printerState: GpCom.PrinterState) {
                    if (emitter.isDisposed) return

                    // The state is queried again here; only the reported state decides whether the
                    // stream fails.
                    val currentState = mDevice.requestPrinterState()
                    logger.info("On printer state changed: ${currentState.message}")

                    if (printerState == GpCom.PrinterState.OFFLINE) {
                        emitter.onError(Exception("Printer state is: ${currentState.message}"))
                    }

                }

            })
        }
            .distinctUntilChanged()
            .observeOn(Schedulers.io())
            .flatMap { printerReadyState ->
                if (printerReadyState is PrinterDriverApi.PrinterReadyState.Ready) {
                    // Runs on the io scheduler because it queries the device.
                    stateBehaviorSubject.onNext(
                        mDevice.requestPrinterState()
                    )
                }
                Observable.just(printerReadyState)
            }
            .doOnError { e ->
                logger.info("Connection ERROR : $e")
                // Throwing inside doOnError makes RxJava pass downstream a CompositeException
                // holding both the first error and this one.
                throw Exception("Connection ERROR : $e")
            }


    /**
     * Checks only that a default adapter exists and is switched on; no runtime permission is
     * checked.
     */
    override fun checkPermission(): Boolean {
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
            if (defaultAdapter.isEnabled) {
                return true
            }
        }
        return false
    }

    override fun requestPermission() {
        // Asks, by a local broadcast, whoever listens for PRINT_SERVICE_ACTION to turn Bluetooth
        // on; the driver does nothing itself.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
            Intent("PRINT_SERVICE_ACTION").apply {
                putExtra("PRINT_SERVICE_MESSAGE", "REQUEST_BLUETOOTH_ON")
            }
        )
    }

    override fun disconnect() {
        try {
            registeredReceivers.forEach {
                context.unregisterReceiver(it)
            }
            registeredReceivers.clear()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // A disconnected driver stops polling the printer for READY.
        waitForReadySubscription?.dispose()

        // Reloading drops changes made only in memory, such as an address cleared by a failed
        // connection.
        this.mPrinterParam = settingsStorage.loadParameters()

        if (mPrinterParam.portType == PrinterParameters.BLUETOOTH) {
            mDevice.closePort()
        }
    }

    override suspend fun print(printSettings: PrintSettings): Flow<Unit> {
        // The flow is cold: nothing is sent to the printer until it is collected.
        return flow {
            val currentState = try {
                // If the state query throws, the wait returns the TIMEOUT default; only the 10 s
                // limit being hit reaches the catch below.
                waitCallOnPrinter(GpCom.PrinterState.TIMEOUT) {
                    mDevice.requestPrinterState()
                }
            } catch (e: Throwable) {
                checkForReadyState()
                throw PrinterNotReadyException(GpCom.PrinterState.TIMEOUT.message)
            }
            // Any of these states refuses the job before any label data is sent.
            if (currentState == GpCom.PrinterState.TIMEOUT ||
                currentState == GpCom.PrinterState.PAPER_ERROR ||
                currentState == GpCom.PrinterState.COVER_OPEN ||
                currentState == GpCom.PrinterState.PAUSE ||
                currentState == GpCom.PrinterState.PAPER_JAM
            ) {
                checkForReadyState()
                throw PrinterNotReadyException(currentState.message)
            }

            try {
                // UNKNOWN is returned when printTask throws, so it is then reported as a failed
                // error code.
                val errorCode = waitCallOnPrinter(GpCom.ErrorCode.UNKNOWN) {
                    printTask(
                        BitmapPrinterTask(printSettings.bitmap, printSettings.count),
                        printSettings.printParams
                    )
                }

                if (errorCode != GpCom.ErrorCode.SUCCESS) {
                    throw PrinterNotReadyException(
                        "Error code: ${errorCode.getErrorCodeMessage()}" +
                                "\n" +
                                "Printer state: ${mDevice.requestPrinterState().message}"
                    )
                }

                emit(Unit)
            } catch (e: Throwable) {
                checkForReadyState()
                // A refusal above already names the error code and the printer state.
                throw e as? PrinterNotReadyException ?: PrinterNotReadyException("Error code: ${e.message}")
            }
        }
    }

    /**
     * Runs function on waitingScope and waits up to printerCommandTimeout. Join does not rethrow
     * the function's own exception, so a throwing function yields defValue. Only a timeout, or
     * cancellation of the caller, is rethrown, after cancelling the job. With a 10_000 ms limit, a
     * call that ends in 3 s returns its value; one that hangs past 10 s throws
     * TimeoutCancellationException.
     */
    private suspend fun <T> waitCallOnPrinter(defValue: T, function: suspend () -> T): T {
        var result = defValue

        val job = waitingScope.async {
            result = function()
        }

        try {
            withTimeout(printerCommandTimeout) { job.join() }
        } catch (e: Throwable) {
            job.cancel()
            throw e
        }

        job.cancel()

        return result
    }


    private fun connect(listener: ConnectionListener) {
        // Stored first because the receivers and handler report through it as soon as they are
        // registered.
        connectionListener = listener
        if (mPrinterParam.portType == PrinterParameters.BLUETOOTH) {
            helper.registerDiscoveryReceiver()
            // Registered before connecting, so a disconnect during the attempt still reaches
            // mBluetoothReceiver.
            helper.registerBluetoothCloseBroadcast(mBluetoothReceiver, registeredReceivers)
            connectToBluetooth()
        }
    }

    private fun reconnect() {
        if (mPrinterParam.portType == PrinterParameters.BLUETOOTH) {
            connectToBluetooth()
        }
    }

    private fun connectToBluetooth() {
        // Makes sure reconnect(), which checks the port type, keeps retrying over Bluetooth.
        mPrinterParam.portType = PrinterParameters.BLUETOOTH

        // get the bluetooth device
        getBluetoothDevice()
    }

    @SuppressLint("MissingPermission")
    private fun getBluetoothDevice() // get the bluetooth device
    {
        val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
        // Throws if the device has no Bluetooth adapter at all.
        if (!defaultAdapter!!.isEnabled) {
            // Unregistered so a stale receiver does not report on an adapter that is off.
            if (registeredReceivers.contains(mBluetoothReceiver)) {
                context.unregisterReceiver(mBluetoothReceiver)
                registeredReceivers.remove(mBluetoothReceiver)
            }
            connectionListener.onConnectionChanged(false, ConnectException("Bluetooth is disabled"))
            return
        }

        // connect to the printer saved before
        if (!(mPrinterParam.bluetoothAddr == null || mPrinterParam.bluetoothAddr!!.length == 0)) {
            tryToConnectBySavedAddress()
        } else if (mPrinterParam.isPairedDevice) {
            tryToConnectToPairedDevice(defaultAdapter)
        } else {
            helper.getBtAddress()
        }
    }

    private fun tryToConnectBySavedAddress() {
        helper.connectToDevice(mPrinterParam, mDevice, handler)
    }

    @SuppressLint("MissingPermission")
    private fun tryToConnectToPairedDevice(bluetoothAdapter: BluetoothAdapter) {
        var mac: String? = null
        val devices = bluetoothAdapter.bondedDevices
        if (devices.size > 0) {
            // A later match overwrites an earlier one, so the last matching bonded device is
            // chosen.
            for (device in devices) {
                if (isGpPrinter(device.name)) {
                    mac = device.address
                }
            }
        }

        if (mac != null) {
            mPrinterParam.bluetoothAddr = mac
            helper.connectToDevice(mPrinterParam, mDevice, handler)
        } else {
            // Saving the flag as false and calling reconnect() leads getBluetoothDevice to the
            // helper lookup, since no address was set, so this branch is not reached again.
            mPrinterParam.isPairedDevice = false
            settingsStorage.saveParameters(mPrinterParam)

            reconnect()
        }
    }

    private fun sendToPrinter(bytes: ByteArray): GpCom.ErrorCode {
        var errorCode = GpCom.ErrorCode.UNKNOWN

        // The send runs on printingScope's single thread under the same 10 s limit.
        printingScope.launch {
            errorCode = waitCallOnPrinter(GpCom.ErrorCode.TIMEOUT) {
                mDevice.sendDataImmediately(bytes)
            }
        }

        return errorCode
    }

    private fun printTask(printerTask: BitmapPrinterTask, printParams: PrintParams): GpCom.ErrorCode {
        // Builds the page header first; the label builder then adds its drawing to the same
        // command.
        val command = getPreparedCommand(printParams.beltHeight, printParams.beltWidth, printParams.beltGap, printParams.fixedConstHeight)
        LabelBuilderImpl(printParams.beltHeight, printParams.beltWidth, printParams).also {
            printerTask.buildLabel(it)
            // Draws into the command before recycle(), which comes last.
            it.buildIn(command)
            it.recycle()
        }
        // The print command for count copies is appended only after the label body.
        return printCommand(command, printerTask.count)
    }


    private fun repairPrinterAfter() {
        sendToPrinter(ByteArray(REPAIR_BYTE_ARRAY_SIZE))
    }

    /**
     * Only one polling subscription runs at a time. It queries the state every 4 s and reports
     * only changes. It emits true and stops on the first READY. A failed query is logged and
     * polling goes on; printerStateSubject is never terminated, so later READY states still reach
     * its subscribers.
     */
    private fun checkForReadyState() {
        // A new poll starts only when none exists or the last one has been disposed.
        if (waitForReadySubscription == null || waitForReadySubscription?.isDisposed == true) {
            waitForReadySubscription = Observable.interval(4, TimeUnit.SECONDS)
                .timeInterval()
                .map { interval ->
                    mDevice.requestPrinterState()
                }
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .distinctUntilChanged()
                .doOnError { e -> logger.info("Printer state query failed: ${e.message}") }
                .retry()
                .subscribe { state ->
                    if (state == GpCom.PrinterState.READY) {
                        // Emits true once per poll; the subject is never completed.
                        printerStateSubject.onNext(true)
                        waitForReadySubscription?.dispose()
                    }
                }
        }
    }

    private fun printCommand(command: TscCommand, count: Int): GpCom.ErrorCode {
        command.addPrint(count)
        // Converts the boxed command bytes to a primitive array; if that conversion gives null,
        // the method returns UNKNOWN without sending.
        val bytes = command.command.toTypedArray()
        val sendCommand = PrintUtils.toPrimitive(bytes)
        val errorCode = sendCommand?.let { bytesToSend ->
            mDevice.sendDataImmediately(bytesToSend).also { sentCode ->
                if (sentCode != GpCom.ErrorCode.SUCCESS) {
                    // This method runs on the waiting thread, so the toast is posted to the main
                    // looper.
                    handler.post {
                        showToast(context, GpCom.getErrorText(sentCode), false)
                    }
                }
            }
        }
        return errorCode ?: GpCom.ErrorCode.UNKNOWN
    }

    private fun getPreparedCommand(
        heightInMm: Int,
        widthInMm: Int,
        gap: Int,
        fixedHeight: Int = 3
    ): TscCommand {
        val command = TscCommand()
        // The second size value is the width plus fixedHeight: width 40 with the default 3 gives
        // addSize(height, 43).
        command.addSize(heightInMm, widthInMm + fixedHeight)
        command.addReference(0, 0)
        command.addGap(gap)
        // Fixes each label's direction and tear mode, and clears the buffer before any drawing is
        // added.
        command.addDirection(TscCommand.DIRECTION.BACKWARD, TscCommand.MIRROR.NORMAL)
        command.addTear(TscCommand.ENABLE.ON)
        command.addCls()
        return command
    }

    companion object {

        private const val GAP = 2

        private const val REPAIR_BYTE_ARRAY_SIZE = 40_000

        private const val PRINTER_NAME = "printer_"

        private const val GP_2120_FT = "gprinter"

        /**
         * Matches by lowercase prefix in the default locale: "GPrinter-2120" and "Printer_07"
         * match, "Label-1" does not, and a null name gives false.
         */
        fun isGpPrinter(deviceName: String?): Boolean {
            return deviceName?.let {
                it.lowercase(Locale.getDefault()).run {
                    startsWith(GP_2120_FT) || startsWith(PRINTER_NAME)
                }
            } ?: false
        }
    }
}
