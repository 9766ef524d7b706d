/*
 * Coordinates a foreground label-printing service by linking a label service repository, a printer
 * repository, the device token, templates and settings. Each change of the device token triggers a
 * restart sequence on a single-thread scope, while a 7-second ticker and network-state changes
 * request label service starts when it is idle or disconnected. Label tasks and print
 * confirmations are passed to the caller as flows, and printer messages and task statuses are
 * forwarded with an analytics event each. The subscribe and init methods launch into
 * coroutineScope, so they run until that scope is cancelled.
 */
package com.velrevik.foregroundprinter.application.foreground

import com.velrevik.foregroundprinter.application.service.DeviceRegistrationRepository
import com.velrevik.foregroundprinter.application.service.LabelPrinterRepository
import com.velrevik.foregroundprinter.application.service.SettingsRepository
import com.velrevik.foregroundprinter.application.service.SignalrLabelRepository
import com.velrevik.foregroundprinter.application.service.template.TemplateRepository
import com.velrevik.foregroundprinter.util.AnalyticsEvents
import com.velrevik.foregroundprinter.util.AnalyticsHandler
import com.velrevik.foregroundprinter.util.PrinterMessage
import com.velrevik.foregroundprinter.util.PrinterState
import com.velrevik.infrastructure.JwtTokenUtil
import com.velrevik.infrastructure.NetworkState
import com.velrevik.infrastructure.UnauthorizedException
import com.velrevik.labelprinter.GetLabelsState
import com.velrevik.labelprinter.LabelTask
import com.velrevik.printer.core.TaskStatus
import com.google.firebase.crashlytics.FirebaseCrashlytics
import javax.inject.Named
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ForegroundInteractor(
    internal val signalrLabelRepository: SignalrLabelRepository,
    private val printerRepository: LabelPrinterRepository,
    private val deviceRegistrationRepository: DeviceRegistrationRepository,
    private val templateRepository: TemplateRepository,
    private val settingsRepository: SettingsRepository,
    private val networkState: MutableStateFlow<NetworkState>,
    @Named("ForegroundScope") val coroutineScope: CoroutineScope,
) {
    /**
     * Used by consumerScope and by the launch in startDodoConnect. It only prints the exception.
     */
    val coroutineExceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        println("Caught $exception")
    }
    /**
     * Token changes are handled on one dedicated thread, so a restart for one token finishes
     * before the next token is handled. The scope is part of coroutineScope: it is cancelled with
     * it, and the thread is closed then.
     */
    private val consumerThread = newSingleThreadContext("ForegroundInteractor")
    /**
     * The context already carries coroutineScope's Job, so CoroutineScope reuses that Job rather
     * than creating its own. When that Job completes, the dedicated thread is closed.
     */
    private val consumerScope: CoroutineScope =
        CoroutineScope(coroutineScope.coroutineContext + consumerThread + coroutineExceptionHandler)
            .also { coroutineScope.coroutineContext.job.invokeOnCompletion { consumerThread.close() } }
    /**
     * The first tick is available at once and the next ones follow every 7,000 ms. Only the loop
     * in startCheckLive reads from it.
     */
    private val tickerChannel: ReceiveChannel<Unit> = ticker(delayMillis = 7_000, initialDelayMillis = 0)


    val logger: Logger = LoggerFactory.getLogger(ForegroundInteractor::class.java.simpleName)

    // Periodically reconnects when the label service is idle or disconnected and a token is present
    fun startCheckLive() { coroutineScope.launch{
        // The loop ends only when the channel closes or the launched coroutine is cancelled. While
        // the state stays Init or Disconnected and a token is present, a start is requested on
        // every tick. For example, a service that stays Disconnected for 21 seconds gets about
        // three or four start requests.
        for (event in tickerChannel) {
        if (setOf(GetLabelsState.Init,GetLabelsState.Disconnected).contains(signalrLabelRepository.ISState.value)) {
            if (deviceRegistrationRepository.token.value.isNotEmpty()) {
                startDodoConnect()
            }
            else {
                // Only the last five characters of the token are logged. With an empty token the
                // suffix is empty.
                logger.info("check life : state - ${signalrLabelRepository.ISState.value} token: ...${deviceRegistrationRepository.token.value.takeLast(5)}")
            }
        }
        else {
            logger.info("check life : state - ${signalrLabelRepository.ISState.value} token: ...${deviceRegistrationRepository.token.value.takeLast(5)}")
          }
        }
    }}

    @OptIn(DelicateCoroutinesApi::class)
    fun startDodoConnect(){
         // This repeats the ticker's token check, so direct callers with an empty token also
         // launch nothing.
         if (deviceRegistrationRepository.token.value.isNotEmpty()) {
        coroutineScope.launch(coroutineExceptionHandler) {
            signalrLabelRepository.scheduleServiceStart(true)
        }
        }
    }

    fun initPrinterSubscribe() {
        coroutineScope.launch {
            printerRepository.initSubscribe()
        }
    }

    fun subscribePrinterMessages() {
        // Each call starts another collector, so calling this twice sends each message to
        // analytics twice.
        printerRepository.getPrinterMessages()
            .onEach { message ->
                logger.debug("Receive message from printer : $message ")
                AnalyticsHandler.sendEvent(AnalyticsEvents.Printer.PrinterMessageEvent(message))
            }
            .launchIn(coroutineScope)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    fun initTokenChangeSubscribe() {
        // This runs on the dedicated thread, so the whole sequence for one token finishes before
        // the next token is collected.
        consumerScope.launch {
            // Consecutive equal tokens are skipped. For example, the emissions "a", "a", "" are
            // handled as "a" once and then as the empty token.
            deviceRegistrationRepository.token
                    .distinctUntilChangedBy { it }
                    .collect { token ->
                        val tokenKey = token.takeLast(5)
                        logger.debug("Token update : ...$tokenKey ")
                        AnalyticsHandler.sendEvent(AnalyticsEvents.ServiceIS.TokenChanged(tokenKey))
                        // An empty token only stops the label service, and templates and the fixed
                        // height are left unchanged.
                        if (token == ""){
                            signalrLabelRepository.scheduleServiceStop()
                            return@collect
                        }
                        // Order: the printer service is restarted first, then the label service is
                        // started, then templates are loaded, and the height comes last because it
                        // depends on the parsed token. A failed restart or template load is logged
                        // and the steps after it still run, so this collector lives on for the
                        // next token.
                        try {
                            tryRestartPrintService()
                        } catch (e: Exception) {
                            logger.error("Print service restart failed", e)
                        }
                        signalrLabelRepository.scheduleServiceStart(true)
                        try {
                            loadTemplate()
                        } catch (e: Exception) {
                            logger.error("Template loading failed", e)
                        }
                        // This step runs outside both try blocks, after the template load.
                        addFixedHeight(token)
                    }
        }
    }

    internal suspend fun tryRestartPrintService() {
        // A restart is requested only in these three printer states. In any other state the print
        // service is left running as it is.
        if (setOf(PrinterState.DISCONNECTED, PrinterState.INIT, PrinterState.NOT_READY).
            contains(printerRepository.getPrinterState().value)) {
            printerRepository.restartPrintService()
        }
    }

    internal fun addFixedHeight(token: String) {
        // The device type comes from the parsed token. It is mapped to a height by
        // DeviceRegistrationRepository.getFixedHeight, and the result is stored in settings.
        val deviceType = JwtTokenUtil.parseToken(token).deviceType

        settingsRepository.updateFixedHeightConst(DeviceRegistrationRepository.getFixedHeight(deviceType))
    }

    internal suspend fun loadTemplate() {
        // The returned count is only logged.
        val count = templateRepository.loadAllTemplates()
        logger.debug("loadAllTemplates : ...$count ")
    }

    fun subscribeNetworkStateChanges() {
        // Collection first delivers the current value, so if the network is already CONNECTED and
        // the label service is Disconnected, a start is requested at once. Unlike the ticker, this
        // path does not react to the Init state.
        networkState
            .onEach { state ->
                println("state NetworkState: $state")
                println("state dodois: ${signalrLabelRepository.ISState.value}")
                if (state == NetworkState.CONNECTED
                    && signalrLabelRepository.ISState.value == GetLabelsState.Disconnected
                ) {
                    signalrLabelRepository.scheduleServiceStart(true)
                }
            }
            .launchIn(coroutineScope)
    }

    /**
     * Exposes the repository's state only as a read-only Flow.
     */
    val dodoIsState: Flow<GetLabelsState>  get() {
         return signalrLabelRepository.ISState
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    fun subscribeRequest(): Flow<LabelTask> {
        // The catch handles only upstream errors. An UnauthorizedException stops the service, and
        // any other error triggers recovery with that error. Every error is recorded in
        // Crashlytics, and the flow then completes normally without rethrowing, so the collector
        // sees a plain end of stream.
        return signalrLabelRepository.connectToLabelTask(deviceRegistrationRepository.typeOfPrinterRaw)
            .catch { e ->
                if (e is UnauthorizedException) {
                    signalrLabelRepository.scheduleServiceStop()
                }
                else {
                    signalrLabelRepository.scheduleServiceRecovery(e)
                }
                FirebaseCrashlytics.getInstance().recordException(e);
            }
    }

    fun subscribeConfirmRequest(): Flow<TaskStatus> {
        return signalrLabelRepository.confirmLabelPrint()
    }

    /**
     * Suspends until the repository's stop call returns.
     */
    suspend fun scheduleServiceStop() {
        signalrLabelRepository.scheduleServiceStop()
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    fun handlePrinterMessage(message: PrinterMessage) {
        // The analytics event is sent before the post is launched, so it is recorded even if the
        // launched post never runs.
        AnalyticsHandler.sendEvent(AnalyticsEvents.Printer.PrinterMessageEvent(message))
        coroutineScope.launch {

                printerRepository.postPrinterMessage(message)

        }
    }

    fun initTemplates() {
        coroutineScope.launch {
            // The launch is not awaited, so the call returns before initRepo finishes.
            templateRepository.initRepo()
        }
    }

    fun postTaskStatus(taskStatus: TaskStatus) {
        // As in handlePrinterMessage, the analytics event is sent synchronously, and the
        // repository call runs later in coroutineScope.
        AnalyticsHandler.sendEvent(AnalyticsEvents.Printer.PrinterTaskStatusEvent(taskStatus))
        coroutineScope.launch {
            signalrLabelRepository.acceptTaskStatus(taskStatus)
        }
    }
}
