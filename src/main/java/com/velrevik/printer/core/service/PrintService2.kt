/*
 * An Android service that takes print commands from start intents and keeps itself in the
 * foreground while it works. onStartCommand maps each intent to a printer command and passes it to
 * a PrinterStateInteractor. The interactor is given the service itself and small adapters for
 * foreground notifications, local broadcasts, bitmap building and printer settings. The printer id
 * and IP are read from private shared preferences on every call. bitmapBuilder is assigned in
 * onCreate, so the lazily built interactor must not be created before onCreate has run.
 */
package com.velrevik.printer.core.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.IBinder

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.velrevik.printer.core.PrintContext
import com.velrevik.printer.core.PrintContextProvider
import com.velrevik.printer.core.PrintServiceInterface
import com.velrevik.printer.core.StatusChannelBroadcastApi
import com.velrevik.printer.core.TaskStatus
import com.velrevik.printer.core.entity.ServiceCommand
import com.velrevik.printer.core.notification.NotificationManager
import com.velrevik.printer.core.notification.NotificationManager.NotificationMessage
import com.velrevik.printer.core.notification.ServiceResponseManager
import com.velrevik.printer.core.settings.PrinterType
import com.velrevik.printer.core.utils.BitmapBuilder
import com.velrevik.printer.core.utils.CommandMapper
import com.velrevik.printer.core.utils.DriverProvider
import com.velrevik.printer.core.utils.DriverProviderImpl
import com.velrevik.printer.core.utils.HtmlConverter
import com.velrevik.printer.core.utils.NotificationCreator
import com.velrevik.printer.core.utils.PrinterConfig
import com.velrevik.printer.coreapi.PrinterDriverApi

import org.slf4j.LoggerFactory

class PrintService2 : Service(), PrintServiceInterface {
    private val logger = LoggerFactory.getLogger(PrintService2::class.java.simpleName)

    private lateinit var bitmapBuilder: BitmapBuilder

    /**
     * Forwards to the service's showNotification, which restarts the foreground state with a new
     * notification.
     */
    private val notificationManager = object : NotificationManager {
        override fun showNotification(notificationMessage: NotificationMessage) =
            this@PrintService2.showNotification(notificationMessage)
    }

    private val serviceResponseManager = object : ServiceResponseManager {
        override fun postMessage(message: String, textForToast: String?) {
            // The broadcast goes through LocalBroadcastManager, so only receivers in this app get
            // it. The toast extra is added only when text is given, so receivers can test for it
            // with hasExtra.
            val intent = Intent("PRINT_SERVICE_ACTION").apply {
                putExtra("PRINT_SERVICE_MESSAGE", message)
                if (textForToast != null)
                    putExtra("TEXT_FOR_TOAST", textForToast)
            }
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        }

        // The intent is sent unchanged, with whatever action and extras the caller put on it.
        override fun postFakeLabel(intent: Intent) {
            LocalBroadcastManager.getInstance(applicationContext)
                .sendBroadcast(intent)
        }
    }

    /**
     * This is lazy because the service has no context when its fields are initialised, and
     * getSharedPreferences needs one.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        getSharedPreferences("PRINTER_SERVICE_SHARED_PREFS", Context.MODE_PRIVATE)
    }

    private val printerConfig = object : PrinterConfig {
        override fun getPrinterId(): String {
            // With no saved choice this returns the GPrint printer name; the elvis turns a null
            // result into an empty string.
            return sharedPreferences.getString("CHOSEN_PRINTER", PrinterType.GPrint.printerName) ?: ""
        }

        override fun getPrinterIp(): String {
            // When no IP has been saved this returns an empty string.
            return sharedPreferences.getString("PRINTER_IP", "") ?: ""
        }
    }

    private val driverProvider: DriverProvider = DriverProviderImpl(printerConfig)

    /**
     * This is lazy so that it is built on first use, normally the first command. bitmapBuilder is
     * set by then, and reading it earlier would throw UninitializedPropertyAccessException. If no
     * command ever arrived, onDestroy builds it there.
     */
    private val interactor: PrinterStateInteractor by lazy {
        PrinterStateInteractor(
            this@PrintService2,
            notificationManager,
            serviceResponseManager,
            bitmapBuilder,
            printerConfig
        )
    }

    private val notificationCreator: NotificationCreator by lazy {
        NotificationCreator(applicationContext)
    }

    /**
     * The property is evaluated on every access. It needs the application class to implement
     * PrintContextProvider, or the cast throws ClassCastException.
     */
    private val printContext: PrintContext
        get() = (application as PrintContextProvider).printContext()


    override fun onCreate() {
        super.onCreate()
        logger.info("PrintService2 start!!")
        configureService()

        // The bitmap builder is set here, after the channel exists and before any onStartCommand,
        // which Android calls only after onCreate.
        val converter = HtmlConverter(applicationContext)
        bitmapBuilder = BitmapBuilder(converter)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as on a sticky restart, or an intent without an action is ignored, and no
        // command is sent.
        intent?.let { notNullIntent ->
            notNullIntent.action?.let {
                val printerCommand = CommandMapper.mapIntentToPrinterCommand(notNullIntent, startId)
                interactor.handleCommand(printerCommand)
            }
        }
        // With START_STICKY the system recreates the service after killing it and calls this
        // method with a null intent, which the check above skips.
        return START_STICKY
    }

    /**
     * Binding is not supported, so clients can only start the service with intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        // Also when the service is stopped without a stop command (PrintServiceApi.restartService):
        // the interactor lets the printer go and ends its timers and threads.
        interactor.handleCommand(ServiceCommand.StopServiceCommand(0))
    }

    override fun stopService(startId: Int) {
        // stopSelf(startId) stops only if startId is the latest start id; the notification is
        // removed either way.
        stopForeground(true)
        stopSelf(startId)
    }

    /**
     * This passes the service as the context for the status broadcast.
     */
    override fun publishTaskStatus(taskStatus: TaskStatus) {
        StatusChannelBroadcastApi.publishTaskStatus(this, taskStatus)
    }

    /**
     * A driver is requested from the provider on each call, using the application's current print
     * context.
     */
    override fun getDriver(): PrinterDriverApi {
        return driverProvider.getDriver(printContext, applicationContext)
    }

    fun showNotification(notificationMessage: NotificationMessage) {
        val notificationText = getString(notificationMessage.descriptionId)
        val notification =
            notificationCreator.getStickyNotification(notificationText, notificationMessage.iconId)
        // The id is always 1, so each message replaces the same notification instead of adding
        // another. The first call moves the service into the foreground.
        startForeground(1, notification)
    }

    private fun configureService() {
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26 (O); on older versions no channel is
        // created and the notification is posted without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "CHANNEL_1",
                "PRINTER_CHANNEL",
                android.app.NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                lightColor = Color.BLUE
                // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            }
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
}
