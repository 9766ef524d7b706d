/*
 * A foreground Android service that drives one label printer through a swappable command handler.
 * Start intents become ServiceCommand objects, and each is passed to commandHandler, which
 * setState replaces on every state change. Each setState branch also refreshes the sticky
 * notification and broadcasts the state name locally. Connecting runs through connect or reconnect
 * into tryToConnect, and the driver's answer feeds back into setState or the handler. Printing
 * renders a bitmap from template and payload and sends it to the driver; a failed print is
 * buffered and replayed on the next CONNECTED. onCreate must run before any command, because it
 * assigns the lateinit driver and beltSize.
 */
package com.velrevik.printer.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Color
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.velrevik.printer.core.entity.Payload
import com.velrevik.printer.core.entity.ServiceCommand
import com.velrevik.printer.core.entity.ServiceCommand.ChangeDriverCommand
import com.velrevik.printer.core.entity.ServiceCommand.ConnectToDriverCommand
import com.velrevik.printer.core.entity.ServiceCommand.FakePrintPictureCommand
import com.velrevik.printer.core.entity.ServiceCommand.PeriodicReconnectToDriverCommand
import com.velrevik.printer.core.entity.ServiceCommand.PrintPictureCommand
import com.velrevik.printer.core.entity.ServiceCommand.ReconnectToDriverCommand
import com.velrevik.printer.core.entity.ServiceCommand.StopServiceCommand
import com.velrevik.printer.core.entity.ServiceCommand.UpdateBeltSizeCommand
import com.velrevik.printer.core.entity.ServiceCommand.UpdatePrinterIpCommand
import com.velrevik.printer.core.settings.PrinterType.GPrint
import com.velrevik.printer.core.settings.PrinterType.Zebra
import com.velrevik.printer.core.settings.SettingsActivity
import com.velrevik.printer.core.utils.BeltSize
import com.velrevik.printer.core.utils.BitmapBuilder
import com.velrevik.printer.core.utils.CommandBuffer
import com.velrevik.printer.core.utils.CommandMapper
import com.velrevik.printer.core.utils.DriverFactoryProvider
import com.velrevik.printer.core.utils.HtmlConverter
import com.velrevik.printer.core.utils.NotificationCreator
import com.velrevik.printer.coreapi.PrintParams
import com.velrevik.printer.coreapi.PrintSettings
import com.velrevik.printer.coreapi.PrinterDriverApi

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.newSingleThreadContext

import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Deprecated("use PrintService2")
class PrintService : Service(), PrintServiceInterface {
    /**
     * Both builders are lazy, so declaring htmlConverter after this field is harmless: the first
     * use of bitmapBuilder creates htmlConverter on demand.
     */
    private val bitmapBuilder: BitmapBuilder by lazy {
        BitmapBuilder(htmlConverter)
    }
    private val htmlConverter: HtmlConverter by lazy {
        HtmlConverter(applicationContext)
    }
    /**
     * Lazy, so the preferences are opened only once the service's base context is attached, from
     * onCreate on. The keys read in this class are CHOSEN_PRINTER, BELT_HEIGHT and BELT_WIDTH.
     */
    internal val sharedPreferences: SharedPreferences by lazy {
        getSharedPreferences("PRINTER_SERVICE_SHARED_PREFS", Context.MODE_PRIVATE)
    }
    /**
     * The same lazy instance is registered in onCreate and unregistered in onDestroy;
     * unregistering a different instance would throw.
     */
    private val bluetoothConnectionReceiver: BroadcastReceiver by lazy {
        BluetoothConnectionReceiverFactory(this)()
    }
    private val notificationCreator: NotificationCreator by lazy {
        NotificationCreator(applicationContext)
    }
    private val notificationManager: NotificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    internal val logger: Logger = LoggerFactory.getLogger(PrintService::class.java.simpleName)
    /**
     * Holds print commands that failed in handlePrintError. printFromBuffer takes at most one of
     * them back out on each CONNECTED transition.
     */
    internal val printCommandBuffer: CommandBuffer = CommandBuffer(logger, 100)
    /**
     * Collects each connection subscription made by tryToConnect. onDestroy clears it, and
     * stopService disposes it. After dispose, any subscription added later is disposed at once.
     */
    private val subscriptions = CompositeDisposable()
    /**
     * The value of commandHandler until onCreate's first setState installs a real handler.
     */
    private val noOpCommandHandler: (ServiceCommand) -> Unit = NoOpCommandHandler()
    /**
     * A dedicated single thread for printing work, closed in onDestroy; after close it can no
     * longer run work.
     */
    internal val printingContext = newSingleThreadContext(PRINTING_THREAD_NAME)

    /**
     * Read once in onCreate and again on UpdateBeltSizeCommand.
     */
    @get:JvmName("currentBeltSize") internal lateinit var beltSize: BeltSize

    /**
     * Returns the lateinit driver, so calling it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    override fun getDriver(): PrinterDriverApi = driver


    /**
     * Volatile, as is commandHandler: the periodic reconnect's computation thread and the driver's
     * threads read what the main thread last set.
     */
    @Volatile
    private lateinit var driver: PrinterDriverApi

    /**
     * The number of reconnect attempts in the current round. reconnect increments it, and
     * DISCONNECTED and CONNECTED reset it to 0.
     */
    private val reconnectCounter = AtomicInteger(0)

    /**
     * Set by waitForPrinterReady. Disposed on CONNECTED, in stopService and in onDestroy.
     */
    private var waitForReadySubscription: Disposable? = null
    /**
     * Null until the first DISCONNECTED. setState checks it so that only one 15-second timer runs
     * at a time.
     */
    private var periodicReconnectSubscription: Disposable? = null

    /**
     * The template from the most recent print intent. fakePrint falls back to it when its command
     * carries none.
     */
    private var template: ByteArray = byteArrayOf()
    /**
     * Passed to the driver factory each time getDriver builds a driver. A new value therefore
     * takes effect only when the driver is next recreated.
     */
    internal var printerIp = ""
    /**
     * Every incoming command goes through whichever handler the last setState installed. The calls
     * come from the main thread, the Rx timer thread and driver callbacks.
     */
    @Volatile
    internal var commandHandler: (ServiceCommand) -> Unit = noOpCommandHandler

//-------------------------------------------------------
//                  Service hooks
//-------------------------------------------------------

    override fun onCreate() {
        // setState comes first so that a real handler is installed right away. It also starts the
        // periodic timer, whose first tick comes 15 seconds later, after driver has been assigned
        // below.
        super.onCreate()

        logger.info("PrintService1 start!!")
        // The application object must implement PrintContextProvider, or this cast throws
        // ClassCastException.
        val printContext = (application as PrintContextProvider).printContext()

        setState(PrintServiceState.DISCONNECTED, printContext)
        beltSize = getBeltSize()
        driver = getDriver(printContext.driverFactoryProvider)

        registerBluetoothConnectionReceiver()
        // Creates the channel and then calls startForeground. The service is not in the foreground
        // until this step.
        configureService()
    }


    /**
     * START_STICKY lets the system recreate the service after it is killed, and it may then call
     * this method with a null intent. Such intents, and any without an action, are ignored. An
     * exception from createServiceCommand propagates out of this method.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null && intent.action != null) {
            createServiceCommand(intent, startId)?.let {
                commandHandler.invoke(it)
            }
        }
        return Service.START_STICKY
    }

    /**
     * Connection commands have no data and are singleton objects. The two print actions read their
     * data from extras and publish RECEIVED before returning.
     */
    private fun createServiceCommand(intent: Intent, startId: Int): ServiceCommand? {
        when (intent.action) {
            ACTION_CONNECT_TO_DRIVER -> {
                return ConnectToDriverCommand
            }

            ACTION_CHANGE_DRIVER -> {
                return ChangeDriverCommand
            }

            ACTION_PRINT_PICTURE -> {
                // The string template turns a missing extra into the text "null" rather than a
                // null id.
                val stickerId = "${intent.getStringExtra(STICKER_ID)}"
                // The template is stored on the service and in the command, so print, even of a
                // buffered command, uses the template that came with its own command.
                template = intent.getStringExtra(TEMPLATE)?.toByteArray() ?: "".toByteArray()
                // A missing payload throws with NO_PAYLOAD. Missing print params fall back to the
                // defaults from CommandMapper, and the count falls back to 1.
                val payload = intent.getParcelableExtra<Payload>(PAYLOAD) ?: throw Exception(NO_PAYLOAD)
                val printParams = intent.getParcelableExtra<PrintParams>(PRINT_PARAMS) ?: CommandMapper.createDefaultPrintParams()
                val stickerCount = intent.getIntExtra(STICKER_COUNT, 1)
                logger.info("Task id:$stickerId\nTask status received")
                publishTaskStatus(TaskStatus(stickerId, STATUS.RECEIVED))
                return PrintPictureCommand(
                    payload = payload,
                    printParams = printParams,
                    count = stickerCount,
                    stickerId = stickerId,
                    stickerInfo = "$startId $payload",
                ).also { it.template = template }
            }

            ACTION_UPDATE_BELT_SIZE -> {
                return UpdateBeltSizeCommand
            }

            ACTION_FAKE_PRINT -> {
                val stickerId = "${intent.getStringExtra(STICKER_ID)}"
                // Unlike the real print branch, the info here comes straight from the intent, and
                // it is "null" when absent. There is no count.
                val stickerInfo = "${intent.getStringExtra(STICKER_INFO)}"
                template = intent.getStringExtra(TEMPLATE)?.toByteArray() ?: "".toByteArray()
                val payload = intent.getParcelableExtra<Payload>(PAYLOAD) ?: throw Exception(NO_PAYLOAD)
                val printParams = intent.getParcelableExtra<PrintParams>(PRINT_PARAMS) ?: CommandMapper.createDefaultPrintParams()
                logger.info("Task id:$stickerId\nTask status received")
                publishTaskStatus(TaskStatus(stickerId, STATUS.RECEIVED))
                return FakePrintPictureCommand(
                    payload = payload,
                    printParams = printParams,
                    stickerId = stickerId,
                    stickerInfo = stickerInfo
                ).also { it.template = template }
            }

            ACTION_UPDATE_PRINTER_IP -> {
                return UpdatePrinterIpCommand
            }

            ACTION_STOP_FOREGROUND_SERVICE -> {
                // Carries startId so that stopSelf(startId) stops the service only if no newer
                // start request has come in.
                return StopServiceCommand(startId)
            }

            else -> throw Exception(NO_SUCH_ACTIONS)
        }
    }

    /**
     * Each factory builds a fresh handler bound to this service and the given context. setState
     * calls one per transition, so a handler instance is never reused across states.
     */
    private fun disconnectedCommandHandler(printContext: PrintContext): (ServiceCommand) -> Unit = DisconnectedCommandHandler(
        this,
        printContext
    )
    private fun reconnectingCommandHandler(printContext: PrintContext): (ServiceCommand) -> Unit =
        PrintServiceReconnectingCommandHandler(this, printContext)

    private fun connectingCommandHandler(printContext: PrintContext): (ServiceCommand) -> Unit = ConnectingCommandHandler(
        this,
        printContext
    )


    private fun connectedCommandHandler(printContext: PrintContext): (ServiceCommand) -> Unit = ConnectedCommandHandler(
        this,
        printContext
    )

    private fun printingCommandHandler(printContext: PrintContext): (ServiceCommand) -> Unit = PrintServicePrintingCommandHandler(
        this,
        printContext
    )
    private fun notReadyCommandHandler(printContext: PrintContext): (ServiceCommand) -> Unit = NotReadyCommandHandler(
        this,
        printContext
    )

    /**
     * With the counter starting at 0, three attempts run, at counts 0, 1 and 2, each raising it by
     * one. The call at count 3 falls to DISCONNECTED, which resets the counter and lets the
     * periodic timer start a new round.
     */
    internal fun reconnectToDriverCycle(printContext: PrintContext, setStateFunction: (() -> Unit)? = null) {
        if (reconnectCounter.get() <= 2) {
            // setStateFunction runs only when an attempt follows, so the caller's state is never
            // set on the path that ends in DISCONNECTED.
            setStateFunction?.invoke()
            logger.info("Service reconnecting attempt ${reconnectCounter.get()}")
            reconnect(printContext)
        } else {
            setState(PrintServiceState.DISCONNECTED, printContext)
        }
    }

    /**
     * INIT has no setState branch, so requesting it changes nothing.
     */
    enum class PrintServiceState {
        NOT_READY, CONNECTED, DISCONNECTED, RECONNECTING, CONNECTING, PRINTING, INIT
    }

    /**
     * Each branch installs its handler first, so any command sent by the later steps, such as the
     * replay in printFromBuffer, reaches the new state's handler.
     */
    internal fun setState(printServiceState: PrintServiceState, printContext: PrintContext) {
        logger.info("Service state: $printServiceState")
        when (printServiceState) {
            PrintServiceState.DISCONNECTED -> {
                transitionTo(disconnectedCommandHandler(printContext))
                // Resetting here means the next round of reconnect attempts starts counting from
                // zero.
                reconnectCounter.set(0)
                showDisconnected()
                postMessage(DISCONNECTED)
                // Repeated DISCONNECTED transitions start a timer only when none is live, so the
                // timers do not stack.
                if (periodicReconnectSubscription == null || periodicReconnectSubscription!!.isDisposed) {
                    tryPeriodicReconnect()
                }
            }

            PrintServiceState.CONNECTING -> {
                transitionTo(connectingCommandHandler(printContext))
                showConnecting()
                postMessage(CONNECTING)
            }

            PrintServiceState.RECONNECTING -> {
                transitionTo(reconnectingCommandHandler(printContext))
                showReconnecting()
                postMessage(RECONNECTING)
            }

            PrintServiceState.CONNECTED -> {
                transitionTo(connectedCommandHandler(printContext))
                showConnected()
                // Connection succeeded, so both the periodic reconnect timer and the printer-ready
                // wait are stopped.
                periodicReconnectSubscription?.dispose()
                waitForReadySubscription?.dispose()
                reconnectCounter.set(0)
                postMessage(CONNECTED)
                // Replays one buffered command through the connected handler that was just
                // installed.
                printFromBuffer()
            }

            PrintServiceState.PRINTING -> {
                transitionTo(printingCommandHandler(printContext))
                showPrinting()
                postMessage(PRINTING)
            }

            // The timers are left as they are in this branch. Leaving NOT_READY relies on
            // waitForPrinterReady or the handler.
            PrintServiceState.NOT_READY -> {
                transitionTo(notReadyCommandHandler(printContext))
                showNotReady()
                postMessage(NOT_READY)
            }

            else -> {
                // skip this state for now
            }
        }
    }


    //Verify buffer at least once after a successful connection to the printer
    private fun printFromBuffer() {
        // Returns nothing when the buffer holds no eligible command. Only the first one is
        // replayed per connection.
        printCommandBuffer.extractFirstActualCommand()?.let {
            commandHandler.invoke(it)
        }
    }


    //-------------------------------------------------------
    //                  Drivers
    //-------------------------------------------------------

    internal fun changeDriverAndConnect(printContext: PrintContext) {
        // The old driver is disconnected before it is replaced. DISCONNECTED then installs the
        // disconnected handler, and that handler receives the ConnectToDriverCommand sent last.
        driver.disconnect()
        driver = getDriver(printContext.driverFactoryProvider)
        setState(PrintServiceState.DISCONNECTED, printContext)
        commandHandler.invoke(ConnectToDriverCommand)
    }


    private fun getDriver(driverFactoryProvider: DriverFactoryProvider): PrinterDriverApi {
        // GPrint is the default both when the key is absent and when the stored value is null.
        val chosenPrinter = sharedPreferences.getString("CHOSEN_PRINTER", GPrint.printerName) ?: GPrint.printerName
        return driverFactoryProvider.getDriver(chosenPrinter, applicationContext, printerIp)
    }

    //---------------------------------------------------------
    //                  Belt size
    //---------------------------------------------------------

    internal fun getBeltSize(): BeltSize {
        // Both dimensions fall back to SettingsActivity defaults. The gap is always
        // SettingsActivity.DEFAULT_GAP and is never read from preferences.
        val beltHeight = sharedPreferences.getInt("BELT_HEIGHT", SettingsActivity.DEFAULT_BELT_HEIGHT)
        val beltWidth = sharedPreferences.getInt("BELT_WIDTH", SettingsActivity.DEFAULT_BELT_LENGTH)
        return BeltSize(beltHeight, beltWidth, SettingsActivity.DEFAULT_GAP)
    }

    //---------------------------------------------------------
    //                  BLUETOOTH CONNECTION
    //---------------------------------------------------------

    private fun registerBluetoothConnectionReceiver() {
        // Only Bluetooth connection-state changes are delivered to the receiver.
        val filter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
        }
        registerReceiver(bluetoothConnectionReceiver, filter)
    }

//---------------------------------------------------------
//                  CONFIGURE SERVICE
//---------------------------------------------------------

    private fun configureService() {
        createNotificationChannel()
        startService()
    }

    //Create notification channel to be able to launch service
    private fun createNotificationChannel() {
        // Notification channels exist from API 26 on. Older devices skip this step and post the
        // notification without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "CHANNEL_1",
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            )

            channel.lightColor = Color.BLUE
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }


    /**
     * Starts the foreground notification under SERVICE_ID. Each later show call posts under the
     * same id and replaces this one.
     */
    private fun startService() {
        val message = getString(R.string.notification_printer_disconnected)
        startForeground(
            SERVICE_ID,
            notificationCreator.getStickyNotification(message, R.drawable.error)
        )
    }


//---------------------------------------------------------
//                  CONNECTION
//---------------------------------------------------------

    internal fun connect(printContext: PrintContext) {
        // The stored printer type chooses which radio must be on. A value that matches neither
        // GPrint nor Zebra makes this method do nothing and leaves the state unchanged.
        val printerType = sharedPreferences.getString("CHOSEN_PRINTER", GPrint.printerName)
        if (printerType == GPrint.printerName) {
            logger.info(SERVICE_TRY_TO_CONNECT_TO_PRINTER + GPrint.printerName)
            // A null default adapter means the device has no Bluetooth.
            if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled) {
                logger.info(SERVICE_ASK_FOR_BLUETOOTH_ON)
                requestBluetoothOn()
                // Moving to DISCONNECTED after asking for the radio keeps the periodic timer
                // retrying once the user turns it on.
                setState(PrintServiceState.DISCONNECTED, printContext)
                return
            }
            setState(PrintServiceState.CONNECTING, printContext)
            tryToConnect(printContext)
        } else if (printerType == Zebra.printerName) {
            logger.info(SERVICE_TRY_TO_CONNECT_TO_PRINTER + Zebra.printerName)
            val wifiManager = getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (!wifiManager.isWifiEnabled) {
                logger.info(SERVICE_ASK_FOR_WIFI_ON)
                requestWifiOn()
                setState(PrintServiceState.DISCONNECTED, printContext)
                return
            }
            setState(PrintServiceState.CONNECTING, printContext)
            tryToConnect(printContext)
        }
    }

    /**
     * Unlike connect, this method sets no CONNECTING state, counts the attempt and builds a fresh
     * driver before connecting.
     */
    private fun reconnect(printContext: PrintContext) {
        val printerType = sharedPreferences.getString("CHOSEN_PRINTER", GPrint.printerName)
        if (printerType == GPrint.printerName) {
            if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled) {
                logger.info(SERVICE_ASK_FOR_BLUETOOTH_ON)
                setState(PrintServiceState.DISCONNECTED, printContext)
                requestBluetoothOn()
                return
            }
            // Counted before the attempt, so reconnectToDriverCycle sees how many attempts have
            // been made in this round.
            reconnectCounter.incrementAndGet()
            driver.disconnect()
            // Each attempt uses a newly built driver, and it also picks up any printerIp change.
            driver = getDriver(printContext.driverFactoryProvider)
            tryToConnect(printContext)
        } else if (printerType == Zebra.printerName) {
            val wifiManager = getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (!wifiManager.isWifiEnabled) {
                logger.info(SERVICE_ASK_FOR_WIFI_ON)
                setState(PrintServiceState.DISCONNECTED, printContext)
                requestWifiOn()
                return
            }
            reconnectCounter.incrementAndGet()
            driver.disconnect()
            driver = getDriver(printContext.driverFactoryProvider)
            tryToConnect(printContext)
        }
    }

    //Connecting to printer logic
    private fun tryToConnect(printContext: PrintContext) {
        logger.info(SERVICE_CONNECTING_TO_PRINTER)
        // With the trampoline scheduler, callbacks run on whichever thread the driver emits on.
        // That is why commandHandler and driver are volatile.
        val connectionSubscription = driver.connect()
            .observeOn(Schedulers.trampoline())
            .subscribe({
                // Ready leads to CONNECTED and NotReady to NOT_READY. Any other ready state is
                // ignored.
                if (it is PrinterDriverApi.PrinterReadyState.Ready) {
                    logger.info(SERVICE_CONNECTED_TO_PRINTER_SUCCESSFULLY)
                    setState(PrintServiceState.CONNECTED, printContext)
                } else if (it is PrinterDriverApi.PrinterReadyState.NotReady) {
                    logger.info(PRINTER_NOT_READY + it.status)
                    setState(PrintServiceState.NOT_READY, printContext)
                }
            }, {
                // Start reconnection flow
                logger.info(SERVICE_START_RECONNECTING_TO_PRINTER)
                // The error goes to whichever handler is current, so the handler decides whether a
                // reconnect cycle starts.
                commandHandler.invoke(ReconnectToDriverCommand)
            })
        subscriptions.add(connectionSubscription)
    }

    //------------------------------------------
    // Fake Print Handling
    //------------------------------------------

    private fun transitionTo(handler: (ServiceCommand) -> Unit) {
        commandHandler = handler
    }

    /**
     * Observable.interval emits on RxJava's computation scheduler, first after 15 seconds and then
     * every 15 seconds. timeInterval only wraps each tick with its elapsed time, and the value is
     * ignored.
     */
    private fun tryPeriodicReconnect() {
        logger.info(PERIODIC_RECONNECT_START)
        periodicReconnectSubscription = Observable.interval(15, TimeUnit.SECONDS)
            .timeInterval()
            .subscribe({
                commandHandler.invoke(PeriodicReconnectToDriverCommand)
            }, {
                logger.info(PERIODIC_RECONNECT_ERROR + it.message)
            })
    }

    /**
     * The bitmap is rendered on the IO dispatcher. A failure publishes FAILED and ends the flow,
     * and a null bitmap is dropped with no status. On success the bitmap goes out in a local
     * broadcast, and PRINTING and PRINTED are published around it.
     */
    internal suspend fun fakePrint(command: FakePrintPictureCommand) {
        bitmapBuilder.buildBitmap(command.template ?: template, command.payload, command.printParams)
            .flowOn(Dispatchers.IO)
            .catch {
                logger.info(FAKE_PRINTING_LABEL + "${command.stickerId}" + FAILED_WITH + it)
                publishTaskStatus(command, STATUS.FAILED)
            }
            .filterNotNull()
            .collect { bitmap ->
                publishTaskStatus(command, STATUS.PRINTING)
                val intent = Intent(PRINT_SERVICE_ACTION).apply {
                    putExtra(PRINT_SERVICE_MESSAGE, PRINT_FAKE_STICKER)
                    putExtra(PRINT_SERVICE_BITMAP, bitmap)
                    putExtra(STICKER_INFO, command.stickerInfo)
                    putExtra(STICKER_ID, command.stickerId)
                }
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                publishTaskStatus(command, STATUS.PRINTED)
                logger.info(FAKE_PRINTING_LABEL + "\nLabel ID: ${command.stickerId}\n" + command.payload + "\nBitmap: " + bitmap)
            }
    }

    private fun publishTaskStatus(command: FakePrintPictureCommand, status: STATUS) {
        publishTaskStatus(TaskStatus(command.stickerId, status))
    }

    /**
     * The PRINTING state is set first, so commands that arrive during the job go to the printing
     * handler. Each emission from driver.print publishes PRINTED and returns to CONNECTED. catch
     * covers errors from both bitmap building and the driver.
     */
    internal suspend fun print(command: PrintPictureCommand, printContext: PrintContext) {
        setState(PrintServiceState.PRINTING, printContext)
        publishTaskStatus(TaskStatus(command.stickerId, STATUS.PRINTING))

        bitmapBuilder.buildBitmap(command.template, command.payload, command.printParams)
            .map { bitmap ->
                if (bitmap != null) {
                    PrintSettings(
                        bitmap,
                        command.count,
                        command.printParams,
                        command.stickerInfo,
                        command.stickerId
                    )
                } else {
                    null
                }
            }
            .filterNotNull()
            .flatMapConcat {
                logger.info(PRINTING_LABEL + "\nLabel ID: ${command.stickerId}\n" + command.payload + "\nBitmap: " + it.bitmap)
                driver.print(it)
            }
            .catch {
                handlePrintError(printContext, command, it)
            }
            .collect {
                publishTaskStatus(TaskStatus(command.stickerId, STATUS.PRINTED))
                setState(PrintServiceState.CONNECTED, printContext)
            }
    }

    // Buffer only commands failed while trying to print
    private fun handlePrintError(printContext: PrintContext, command: PrintPictureCommand, e: Throwable) {
        waitForPrinterReady(printContext)
        logger.info(PRINTING_LABEL + "${command.stickerId}" + " " + FAILED_WITH + e.message)
        publishTaskStatus(TaskStatus(command.stickerId, STATUS.FAILED))
        printCommandBuffer.addCommand(command)
        setState(PrintServiceState.NOT_READY, printContext)
    }

    /**
     * Only true values cause a transition. false values are ignored, and errors are only logged.
     */
    private fun waitForPrinterReady(printContext: PrintContext) {
        waitForReadySubscription = driver.getPrinterStateSubject()
            .subscribe({ isReady ->
                if (isReady) {
                    setState(PrintServiceState.CONNECTED, printContext)
                }
            }, { e ->
                logger.info(WAITING_FOR_PRINTER_READY_ERROR + e.message)
            })
    }


//-----------------------------------------
//Notification
//-----------------------------------------

    private fun showDisconnected() {
        val message = getString(R.string.notification_printer_disconnected)
        val notification = notificationCreator.getStickyNotification(message, R.drawable.error)
        notificationManager.notify(SERVICE_ID, notification)
    }

    private fun showReconnecting() {
        val message = getString(R.string.notification_printer_reconnected)
        val notification = notificationCreator.getStickyNotification(message, R.drawable.ic_reconnecting)
        notificationManager.notify(SERVICE_ID, notification)
    }

    private fun showConnecting() {
        val message = getString(R.string.notification_printer_connecting)
        val notification = notificationCreator.getStickyNotification(message, R.drawable.connecting)
        notificationManager.notify(SERVICE_ID, notification)
    }

    private fun showConnected() {
        val message = getString(R.string.notification_printer_connected)
        val notification = notificationCreator.getStickyNotification(message, R.drawable.ok)
        notificationManager.notify(SERVICE_ID, notification)
    }

    private fun showNotReady() {
        val message = getString(R.string.notification_printer_not_ready)
        val notification = notificationCreator.getStickyNotification(message, R.drawable.ic_not_ready)
        notificationManager.notify(SERVICE_ID, notification)
    }

    private fun showPrinting() {
        val message = getString(R.string.notification_printer_printing)
        val notification = notificationCreator.getStickyNotification(message, R.drawable.printing)
        notificationManager.notify(SERVICE_ID, notification)
    }

    //---------------------------------------
    //           Display message
    //---------------------------------------

    internal fun postMessage(message: String, textForToast: String? = null) {
        val intent = Intent(PRINT_SERVICE_ACTION).apply {
            putExtra(PRINT_SERVICE_MESSAGE, message)
            if (textForToast != null)
                putExtra(TEXT_FOR_TOAST, textForToast)
        }
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * Only broadcasts the request. The service never turns the radio on itself.
     */
    private fun requestBluetoothOn() {
        val intent = Intent(PRINT_SERVICE_ACTION).apply {
            putExtra(PRINT_SERVICE_MESSAGE, REQUEST_BLUETOOTH_ON)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun requestWifiOn() {
        val intent = Intent(PRINT_SERVICE_ACTION).apply {
            putExtra(PRINT_SERVICE_MESSAGE, REQUEST_WIFI_ON)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Returning null means the service supports only being started, not binding.
     */
    override fun onBind(intent: Intent?): IBinder? = null
    /**
     * The order is: disconnect the printer, stop the timers and subscriptions, then remove the
     * foreground notification and stop for this start id.
     */
    override fun stopService(startId: Int) {
        logger.info(SERVICE_TURNS_OFF)
        driver.disconnect()
        periodicReconnectSubscription?.dispose()
        waitForReadySubscription?.dispose()
        subscriptions.dispose()
        stopForeground(true)
        stopSelf(startId)
    }

    /**
     * Every status change, from RECEIVED to PRINTED or FAILED, is sent out through this single
     * call.
     */
    override fun publishTaskStatus(taskStatus: TaskStatus) {
        StatusChannelBroadcastApi.publishTaskStatus(context = this, taskStatus = taskStatus)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterBluetoothConnectionReceiver()
        // clear disposes the current subscriptions but leaves the container usable, unlike the
        // dispose in stopService.
        subscriptions.clear()
        // Also when the system destroys the service without stopService: the timers end and the
        // printing thread is released.
        periodicReconnectSubscription?.dispose()
        waitForReadySubscription?.dispose()
        // Once closed, the printing dispatcher cannot accept more work.
        printingContext.close()
    }

    private fun unregisterBluetoothConnectionReceiver() {
        unregisterReceiver(bluetoothConnectionReceiver)
    }

    /**
     * Action and extra names used in intents to this service and in its local broadcasts. Senders
     * and receivers must use these same values. The state names are sent as the
     * PRINT_SERVICE_MESSAGE extra.
     */
    companion object {
        const val PRINT_SERVICE_ACTION = "PRINT_SERVICE_ACTION"
        const val CHANNEL_NAME = "PRINTER_CHANNEL"
        const val CONNECTING = "CONNECTING"
        const val DISCONNECTED = "DISCONNECTED"
        const val RECONNECTING = "RECONNECTING"
        const val CONNECTED = "CONNECTED"
        const val NOT_READY = "NOT_READY"
        const val PRINTING = "PRINTING"
        const val PRINT_SERVICE_MESSAGE = "PRINT_SERVICE_MESSAGE"
        const val PRINT_SERVICE_BITMAP = "PRINT_SERVICE_HTML"
        const val REQUEST_WIFI_ON = "REQUEST_WIFI_ON"
        const val REQUEST_BLUETOOTH_ON = "REQUEST_BLUETOOTH_ON"
        const val PRINT_FAKE_STICKER = "PRINT_FAKE_STICKER"
        const val SERVICE_ID = 1
        const val PRINT_PICTURE_COMMAND_BUFFER_TIME_STORING = 15
        const val ACTION_CONNECT_TO_DRIVER = "ACTION_CONNECT_TO_DRIVER"
        const val ACTION_CHANGE_DRIVER = "ACTION_CHANGE_DRIVER"
        const val ACTION_CLEAR_BUFFER = "ACTION_CLEAR_BUFFER"
        const val ACTION_PRINT_PICTURE = "ACTION_PRINT_PICTURE"
        const val ACTION_PRINT_SERVICE_STATE = "ACTION_PRINT_SERVICE_STATE"
        const val ACTION_SHOW_REC_BUTTON = "ACTION_SHOW_REC_BUTTON"
        const val ACTION_UPDATE_BELT_SIZE = "ACTION_CHANGE_BELT_SIZE"
        const val ACTION_FAKE_PRINT = "ACTION_FAKE_PRINT"
        const val TEMPLATE = "TEMPLATE"
        const val STICKER_ID = "STICKER_ID"
        const val STICKER_COUNT = "STICKER_COUNT"
        const val STICKER_INFO = "STICKER_INFO"
        const val ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE"
        const val PAYLOAD = "PAYLOAD"
        const val PRINT_PARAMS = "ROTATION_ANGLE"
        const val SHOW_TOAST_INFO = "SHOW_TOAST_INFO"
        const val TEXT_FOR_TOAST = "TEXT_FOR_TOAST"
        private const val DEVICE_ALREADY_TRY_CONNECT = "Device is already trying to connect at the moment"
        private const val DEVICE_ALREADY_CONNECTED = "Device already connected"
        private const val DEVICE_ALREADY_CONNECTED_BUT_NOT_READY = "Device already connected, printer is not ready to print"
        const val DEVICE_ALREADY_CONNECTED_PRINTER_PRINTING = "Device already connected, printer is printing"
        const val ACTION_UPDATE_PRINTER_IP = "ACTION_UPDATE_PRINTER_IP"
        const val PRINTING_THREAD_NAME = "Printing"
        const val SERVICE_TURNS_OFF = "The service turns off and disconnects from the printer"
        const val PERIODIC_RECONNECT_ERROR = "Periodic reconnect error: "
        const val PERIODIC_RECONNECT_START = "Periodic reconnect start"
        const val WAITING_FOR_PRINTER_READY_ERROR = "Waiting for printer ready error: "
        const val SERVICE_RECONNECTING_ATTEMPT = "Service reconnecting attempt "
        private const val SERVICE_ASK_FOR_BLUETOOTH_ON = "Service ask for bluetooth on"
        const val PRINTER_NOT_READY = "Printer is not ready: "
        const val SERVICE_CONNECTED_TO_PRINTER_SUCCESSFULLY = "Service connected to printer successfully"
        const val SERVICE_START_RECONNECTING_TO_PRINTER = "Service start reconnecting to printer"
        const val SERVICE_CONNECTING_TO_PRINTER = "Service connecting to printer"
        private const val SERVICE_TRY_TO_CONNECT_TO_PRINTER = "Service try to connect to printer "
        private const val SERVICE_ASK_FOR_WIFI_ON = "Service ask for wifi on"
        const val PRINTING_LABEL = "Printing label: "
        const val NO_PAYLOAD = "No payload"
        const val NO_SUCH_ACTIONS = "No such actions"
        private const val FAILED_WITH = "failed with: "
        private const val FAKE_PRINTING_LABEL = "Fake printing label: "
        private const val STICKER = "Sticker: "
        private const val WAS_ADDED_TO_BUFFER = " was added to buffer"
    }
}
