/*
 * Runs the printing work as a sticky foreground service that does not accept binding. onCreate
 * injects dependencies, shows the persistent notification, and has ForegroundInteractor start its
 * template, token, printer message, network and liveness subscriptions. Broadcast receivers pass
 * printer messages and task statuses to the interactor. dodoIsState drives the connection loop:
 * Disconnected or Init starts a connect, and Connected starts the label collector and, once only,
 * the confirm collector. onDestroy asks the interactor to schedule a stop, and after that
 * coroutine finishes it cancels both scopes and closes the thread.
 */
package com.velrevik.foregroundprinter.application.foreground

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.velrevik.foregroundprinter.PrinterApplication
import com.velrevik.foregroundprinter.R
import com.velrevik.foregroundprinter.util.PrinterCommunicationUtil
import com.velrevik.foregroundprinter.util.PrinterMessageReceiver
import com.velrevik.infrastructure.NetworkStateObserver
import com.velrevik.infrastructure.NotificationUtil
import com.velrevik.labelprinter.GetLabelsState
import com.velrevik.printer.core.StatusChannelBroadcastApi
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ForegroundPrinterService : Service() {
    /**
     * Filled by inject() in onCreate, so the interactor is not available before then.
     */
    @Inject
    lateinit var interactor: ForegroundInteractor

    @Inject
    lateinit var networkStateObserver: NetworkStateObserver

    private val logger: Logger = LoggerFactory.getLogger(javaClass.simpleName)
    /**
     * Built with the CoroutineExceptionHandler key, so it fills the handler slot of the scope's
     * context. Uncaught failures in the service's coroutines reach it instead of crashing the
     * process.
     */
    val coroutineExceptionHandler: CoroutineExceptionHandler = PrintingCoroutineExceptionHandler(
        CoroutineExceptionHandler
    )
    /**
     * One dedicated thread runs every collector in sequence, so state changes and label requests
     * never run concurrently. A failing collector leaves the others running.
     */
    private val serviceThread = newSingleThreadContext(NOTIFICATION_CHANNEL_ID)
    private val coroutineScope =
        CoroutineScope(SupervisorJob() + serviceThread + coroutineExceptionHandler)
    /**
     * Holds the current label collector so that a reconnect can cancel it before starting a new
     * one.
     */
    private var labelJob: Job? = null
    private var confirmJob: Job? = null

    override fun onCreate() {
        (applicationContext as PrinterApplication).appComponent.inject(this)
        super.onCreate()
        // The channel is created before startForeground posts its notification, because on Android
        // 8+ a notification needs an existing channel.
        createChannels(this)
        showNotification("Service connected in background")

        logger.debug("$TAG: onCreate")

        interactor.initTemplates()

        dodoServiceStateConnect()
        interactor.initTokenChangeSubscribe()

        interactor.subscribePrinterMessages()
        PrinterCommunicationUtil.registerReceiver(this, printerMessageReceiver)
        StatusChannelBroadcastApi.registerServiceBroadcastReceiver(this, statusReceiver)
        interactor.subscribeNetworkStateChanges()
        networkStateObserver.startObserving()
        interactor.startCheckLive()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // If we get killed, after returning from here, restart.
        logger.debug("$TAG: onStartCommand: ${intent?.action}")

        return START_STICKY
    }

    /**
     * Returning null refuses binding; the service is only ever started.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Launched asynchronously on the service scope, so onDestroy does not wait for it. Once it
        // has run, the service's collectors and the interactor's end and their threads are
        // released.
        coroutineScope.launch {
            interactor.scheduleServiceStop()
        }.invokeOnCompletion {
            interactor.coroutineScope.cancel()
            coroutineScope.cancel()
            serviceThread.close()
        }
        // The steps below run right away, without waiting for the stop coroutine launched above.
        super.onDestroy()
        logger.debug("$TAG: onDestroy")
        networkStateObserver.stopObserving()
        PrinterCommunicationUtil.unregisterReceiver(this, printerMessageReceiver)
        StatusChannelBroadcastApi.unregisterBroadcastReceiver(this, statusReceiver)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        logger.debug("$TAG: onLowMemory")
    }

    private fun showNotification(message: String) {
        startForeground(
            NOTIFICATION_ID,
            NotificationUtil.getNotificationBuilder(
                this,
                NOTIFICATION_CHANNEL_ID,
                message,
                R.mipmap.ic_launcher
            )
                .build()
        )
    }

    /**
     * Created when the service is constructed, but the lambda reads interactor only when a message
     * arrives, which is after injection.
     */
    private val printerMessageReceiver = PrinterMessageReceiver {
        interactor.handlePrinterMessage(it)
    }

    private val statusReceiver = StatusChannelBroadcastApi.createMessageReceiver {
        interactor.postTaskStatus(it)
    }

    /**
     * Each emitted state is handled in turn on serviceThread. A repeated Connected calls
     * subscribeLabelRequest again.
     */
    private fun dodoServiceStateConnect() {
        interactor.dodoIsState
            .onEach {
                when {
                    it is GetLabelsState.Disconnected || it is GetLabelsState.Init -> {
                        interactor.startDodoConnect()
                    }
                    it is GetLabelsState.Connected -> {
                        subscribeLabelRequest()
                    }
                    it is GetLabelsState.Recovering -> {
                        // Nothing to do while recovering
                    }
                }
            }.launchIn(coroutineScope)
        // launchIn does not block, so this runs at once, while the state collector is already
        // started.
        interactor.initPrinterSubscribe()
    }

    private fun subscribeLabelRequest() {
        // Cancelling first stops a second Connected state from leaving two collectors that each
        // handle the same requests.
        labelJob?.cancel()
        labelJob = interactor.subscribeRequest()
            .onEach {
                logger.debug("printed task")
            }.launchIn(coroutineScope)

        // The confirm collector is not tied to a connection: one for the service's life, or each
        // reconnect would confirm every printed label once more.
        if (confirmJob == null) confirmJob = interactor.subscribeConfirmRequest().launchIn(coroutineScope)
    }

    companion object {
        const val TAG = "ForegroundPrintService"
        const val NOTIFICATION_CHANNEL_ID = "ForegroundPrinterService"
        private const val NOTIFICATION_CHANNEL_NAME = "Foreground connection to Acme"
        const val NOTIFICATION_ID = 1001

        /**
         * Registers the service's channel with an empty description.
         */
        private fun createChannels(context: Context) {
            NotificationUtil.initChannels(
                NotificationUtil.getNotificationManager(context),
                NOTIFICATION_CHANNEL_ID,
                NOTIFICATION_CHANNEL_NAME,
                ""
            )
        }
    }
}
