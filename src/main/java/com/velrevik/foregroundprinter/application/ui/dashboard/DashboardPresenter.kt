/*
 * Drives the dashboard view from interactor flows and from user clicks. On each resume it
 * subscribes to the label-state flow and the printer-message flow. Both are collected on the IO
 * context and switch to Main before touching the view. onPause cancels these collectors and any
 * work launched by clicks, so every resume starts fresh subscriptions. Printer messages become
 * view updates and analytics events, and fake-print messages become label previews. onDestroy
 * cancels the parent job and drops the view, and after that no launch runs.
 */
package com.velrevik.foregroundprinter.application.ui.dashboard

import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import com.velrevik.foregroundprinter.R
import com.velrevik.foregroundprinter.util.AnalyticsEvents
import com.velrevik.foregroundprinter.util.AnalyticsHandler
import com.velrevik.foregroundprinter.util.PrinterMessage
import com.velrevik.labelprinter.GetLabelsState
import com.velrevik.labelprinter.entity.LabelPrintingFaked
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class DashboardPresenter @Inject constructor(private val interactor: Dashboard.Interactor) :
    Dashboard.Presenter,
    CoroutineScope {

    /**
     * Every use goes through ?., so calls made before setView or after onDestroy are silently
     * ignored.
     */
    var viewState: Dashboard.View? = null
    private val job = Job()

    /**
     * Launched blocks run off the main thread under one parent job, so cancelling that job stops
     * all of them.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.IO

    override fun setView(view: Dashboard.View) {
        this.viewState = view
    }

    override fun onFirstViewAttach() {
        viewState?.showPrinterNotConnected()
    }

    /**
     * Subscriptions are set up again on every resume because onPause cancelled the previous
     * collectors.
     */
    override fun onResume() {
        subscribeDodoState()
        subscribePrinterMessages()
        viewState?.initDeviceControl()

        checkPrinterState()
    }

    override fun onPause() {
        // Cancels only the children and leaves the job active, so onResume can still launch.
        // Cancelling the job itself would make all later launches no-ops.
        coroutineContext.cancelChildren()
    }

    override fun onDestroy() {
        job.cancel()
        viewState = null
    }

    override fun handleMessageFromPrintService(message: PrinterMessage) {
        // With no view attached, nothing runs here, including the analytics events.
        viewState?.apply {
            val analyticsEvent = AnalyticsEvents.Printer.PrinterMessageEvent(message)
            when (message) {
                PrinterMessage.CONNECTED -> {
                    AnalyticsHandler.sendEvent(analyticsEvent)
                    showPrinterConnected()
                }
                PrinterMessage.CONNECTING -> {
                    AnalyticsHandler.sendEvent(analyticsEvent)
                    showPrinterSearching()
                }
                PrinterMessage.DISCONNECTED -> {
                    AnalyticsHandler.sendEvent(analyticsEvent)
                    showPrinterNotConnected()
                }
                PrinterMessage.NOT_READY -> {
                    AnalyticsHandler.sendEvent(analyticsEvent)
                    showPrinterNotReady()
                }
                PrinterMessage.PRINTING -> {
                    AnalyticsHandler.sendEvent(analyticsEvent)
                    showPrinterPrinting()
                }
                PrinterMessage.RECONNECTING -> {
                    AnalyticsHandler.sendEvent(analyticsEvent)
                    showPrinterReconnecting()
                }
                is PrinterMessage.PRINT_FAKE_STICKER -> fakePrintSticker(message.intent)

                PrinterMessage.REQUEST_BLUETOOTH -> showTurnBluetoothDialog()
                PrinterMessage.REQUEST_WIFI -> showToastNotification(R.string.please_enable_wifi)

                is PrinterMessage.SHOW_TOAST_INFO -> {
                    showToastNotification(message.message)
                }
                is PrinterMessage.Unsupported -> {
                    showToastNotification(message.message)
                }
            }
        }
    }

    private fun fakePrintSticker(intent: Intent) {
        val bitmap = intent.getParcelableExtra<Bitmap>("PRINT_SERVICE_HTML")
        val stickerInfo = intent.getStringExtra("STICKER_INFO")
        val stickerId: String? = intent.getStringExtra("STICKER_ID")

        // Both the bitmap and the sticker info are required. A missing sticker id only shows up as
        // null in the log line.
        if (bitmap == null || stickerInfo == null) return

        viewState?.showLabelsPrintingFaked(LabelPrintingFaked(stickerInfo, bitmap))

        Log.i("StatusPresenter", "Fake printing label: $stickerId finished\nBitmap: $bitmap")
    }

    override fun onRevokeClick() {
        AnalyticsHandler.sendEvent(AnalyticsEvents.UserActionEvent.UserClick("clickOnRevokeToken"))
        interactor.revokeDeviceRegistration()
    }

    override fun onConBtnClicked() {
        AnalyticsHandler.sendEvent(AnalyticsEvents.UserActionEvent.UserClick("clickOnConnectPrinter"))
        // Runs on IO in the presenter scope and is cancelled if the screen pauses before it
        // finishes.
        launch {
            interactor.restartPrintService()
        }
    }

    override fun onDownloadBtnClicked() {
        launch {
            val result = interactor.downloadTemplates()
            // The templates are fetched on IO and delivered on Main. If the view was dropped in
            // the meantime, the result is discarded.
            withContext(Dispatchers.Main) {
                viewState?.showTemplates(result)
            }
        }
    }

    override fun onTestPrintButtonClicked() {
        launch {
            interactor.printTestLabel()
        }
    }

    override fun checkPrinterState() {
        // Runs synchronously on the caller's thread. False forces the not-connected state, while
        // true leaves the view unchanged until printer messages update it.
        val result = interactor.requestPrinterState()

        if (!result) {
            viewState?.showPrinterNotConnected()
        }
    }

    private fun subscribePrinterMessages() {
        interactor.getPrinterMessages().onEach {
            // The handler touches the view, so each message is handled on Main even though
            // collection runs on IO.
            withContext(Dispatchers.Main) { handleMessageFromPrintService(it) }
        }.launchIn(this)
    }

    private fun subscribeDodoState() {
        interactor.getDodoIsState().onEach { getLabelState ->
            println("state IS $getLabelState")
            withContext(Dispatchers.Main) {
                // Disconnected and Init both lead to the registration screen. Connected reads the
                // device type while already on Main.
                when (getLabelState) {
                    is GetLabelsState.Disconnected, is GetLabelsState.Init ->
                        viewState?.showAuthRegistration()
                    is GetLabelsState.Recovering -> viewState?.showAuthRecovering()
                    is GetLabelsState.Connected -> viewState?.showAuthRegistered(interactor.getDeviceType())
                }
            }
        }.launchIn(this)
    }

    override fun onDeviceRegistrationClick() {
        AnalyticsHandler.sendEvent(AnalyticsEvents.UserActionEvent.UserClick("clickOnConnectISDevice"))
        // The analytics click is sent before the registration form opens.
        viewState?.openWebForm("https://auth.labelservice.example/device/register")
    }
}
