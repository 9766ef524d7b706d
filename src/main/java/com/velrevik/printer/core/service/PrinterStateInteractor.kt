/*
 * Drives a printer connection through a small state machine and runs queued print jobs against the
 * driver. Commands arrive through handleCommand, which starts connection attempts, queues print
 * commands, clears the buffer or stops the service. Driver callbacks and a 15-second reconnect
 * tick feed their results back into setState. Each state change posts a notification and a
 * response message; entering CONNECTED starts the print collector, and DISCONNECTED, CONNECTING,
 * RECONNECTING and NOT_READY cancel it. The collector takes one command at a time and waits for
 * its print to end, while a failed print moves to NOT_READY and is offered to the buffer again.
 */
package com.velrevik.printer.core.service

import android.content.Intent

import com.velrevik.printer.core.PrintService.PrintServiceState
import com.velrevik.printer.core.PrintService.PrintServiceState.CONNECTED
import com.velrevik.printer.core.PrintService.PrintServiceState.CONNECTING
import com.velrevik.printer.core.PrintService.PrintServiceState.DISCONNECTED
import com.velrevik.printer.core.PrintService.PrintServiceState.NOT_READY
import com.velrevik.printer.core.PrintService.PrintServiceState.PRINTING
import com.velrevik.printer.core.PrintService.PrintServiceState.RECONNECTING
import com.velrevik.printer.core.PrintServiceInterface
import com.velrevik.printer.core.STATUS
import com.velrevik.printer.core.TaskStatus
import com.velrevik.printer.core.entity.ServiceCommand
import com.velrevik.printer.core.notification.NotificationManager
import com.velrevik.printer.core.notification.NotificationManager.NotificationMessage
import com.velrevik.printer.core.notification.ServiceResponseManager
import com.velrevik.printer.core.utils.BitmapBuilder
import com.velrevik.printer.core.utils.CommandBuffer
import com.velrevik.printer.core.utils.CommandMapper
import com.velrevik.printer.core.utils.PrintFlowBuffer
import com.velrevik.printer.core.utils.PrinterConfig
import com.velrevik.printer.coreapi.PrintSettings
import com.velrevik.printer.coreapi.PrinterDriverApi

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

import org.slf4j.LoggerFactory

/** Взаимодействие с принтером планировщик переподключений и состояний сервиса */
class PrinterStateInteractor(
    private val printService: PrintServiceInterface,
    private val notificationManager: NotificationManager,
    private val responseManager: ServiceResponseManager,
    private val bitmapBuilder: BitmapBuilder,
    private val printerConfig: PrinterConfig,
) {

    /**
     * Synchronized, as are startPrinting and stopPrinting: the interval tick, the driver's callback
     * and the printing threads change the state and the print job one at a time.
     */
    @Synchronized
    fun setState(printServiceState: PrintServiceState) {
        logger.info("Service state: $printServiceState")
        println("Interactor state: $printServiceState")
        // Only a real change runs the side effects, so a repeated value is logged and nothing else
        // happens.
        if (state != printServiceState) {
            // The field is assigned before the branch runs, so code reached from the branch
            // already reads the new state.
            state = printServiceState
            when (printServiceState) {
                // The field still holds INIT at this point, because the assignment above runs
                // first.
                PrintServiceState.INIT -> logger.error("Illegal operation: it's not possible setting INIT state")
                PrintServiceState.DISCONNECTED -> {
                    // Disposing lets the next tryToConnect subscribe to connect() again, since it
                    // only subscribes when this subscription is null or disposed.
                    driverReadySubscription?.dispose()
                    stopPrinting()
                    notificationManager.showNotification(NotificationMessage.Disconnected)
                    responseManager.postMessage("DISCONNECTED")
                    // Resets the attempt counter and starts the reconnect tick if one is not
                    // already running.
                    tryToReconnect()
                }

                PrintServiceState.CONNECTING -> {
                    notificationManager.showNotification(NotificationMessage.Connecting)
                    responseManager.postMessage("CONNECTING")
                    stopPrinting()
                }

                PrintServiceState.RECONNECTING -> {
                    notificationManager.showNotification(NotificationMessage.Reconnecting)
                    responseManager.postMessage("RECONNECTING")
                    stopPrinting()
                }

                PrintServiceState.CONNECTED -> {
                    notificationManager.showNotification(NotificationMessage.Connected)
                    // Stops the tick and the ready watcher and zeroes the attempt counter, so a
                    // later disconnect gets a fresh set of attempts.
                    stopReconnection()
                    responseManager.postMessage("CONNECTED")
                    // startPrinting returns at once while a print job exists, which matters
                    // because every finished label sets CONNECTED again after PRINTING.
                    startPrinting()
                }

                // The print job is left running, because PRINTING is set from inside one of its
                // own print tasks.
                PrintServiceState.PRINTING -> {
                    notificationManager.showNotification(NotificationMessage.Printing)
                    responseManager.postMessage("PRINTING")
                }

                PrintServiceState.NOT_READY -> {
                    stopPrinting()
                    notificationManager.showNotification(NotificationMessage.NotReady)
                    responseManager.postMessage("NOT_READY")
                }
            }
        }
    }

    private fun tryPeriodicReconnect() {
        logger.info("Periodic reconnect start")
        if (periodicReconnectSubscription == null || periodicReconnectSubscription?.isDisposed == true) {
            // Each tick sends PeriodicReconnectToDriverCommand, which goes through
            // reconnectToDriverCycle and its attempt limit; timeInterval only wraps the tick
            // value, which the handler ignores.
            periodicReconnectSubscription = Observable.interval(
                15L, TimeUnit.SECONDS
            ).timeInterval().doOnComplete {
                if (state == RECONNECTING) {
                    setState(NOT_READY)
                }
            }.subscribe({
                handleCommand(ServiceCommand.PeriodicReconnectToDriverCommand)
            }) { e -> logger.info("Periodic reconnect error: ${e.message}") }
        }
    }

    private fun waitForPrinterReady() {
        if (waitForReadySubscription == null || waitForReadySubscription?.isDisposed == true) {
            // Set from handlePrintError, so a printer that reports ready again after a failed
            // print returns to CONNECTED and printing resumes; with no driver the field stays
            // null.
            waitForReadySubscription =
                driver?.getPrinterStateSubject()?.subscribe({ isReady ->
                    if (isReady) setState(CONNECTED)
                }) { e -> logger.info("Waiting for printer ready error: ${e.message}") }
        }
    }

    private fun stopReconnection() {
        periodicReconnectSubscription?.dispose()
        waitForReadySubscription?.dispose()
        reconnectCounter.set(0)
    }

    private fun tryToReconnect() {
        // With the counter at zero, attempts run at counts 0, 1 and 2, and the check in
        // reconnectToDriverCycle turns the fourth into DISCONNECTED.
        reconnectCounter.set(0)
        if (periodicReconnectSubscription == null || periodicReconnectSubscription?.isDisposed == true) {
            tryPeriodicReconnect()
        }
    }

    /**
     * Runs on the caller's thread, except ClearBufferCommand, whose work is launched on the
     * preparing thread.
     */
    fun handleCommand(command: ServiceCommand) {
        println("Interactor : $command")
        when (command) {
            is ServiceCommand.FakePrintPictureCommand -> fakePrint(command)
            is ServiceCommand.UpdateBeltSizeCommand,
            is ServiceCommand.UpdatePrinterIpCommand -> {
            }

            is ServiceCommand.ReconnectToDriverCommand -> {
                // Sent by connection errors; it shares the limited attempt cycle with the periodic
                // tick.
                reconnectToDriverCycle(RECONNECTING)
            }

            is ServiceCommand.PeriodicReconnectToDriverCommand -> {
                reconnectToDriverCycle(RECONNECTING)
            }

            is ServiceCommand.StopServiceCommand -> {
                stopService(command.startId)
            }

            is ServiceCommand.ChangeDriverCommand -> {
                changeDriverAndConnect()
            }

            is ServiceCommand.ConnectToDriverCommand -> {
                // Goes straight to reconnect, skipping the attempt limit.
                reconnect()
            }

            is ServiceCommand.PrintPictureCommand -> {
                logger.info("Task id:${command.stickerId}\nTask status received")
                // RECEIVED is published before the command reaches the buffer.
                printService.publishTaskStatus(TaskStatus(command.stickerId, STATUS.RECEIVED))
                // Adding to the buffer suspends, so the caller is blocked until the buffer has
                // taken the command.
                runBlocking {
                    commandBuffer.addCommandToFlowWithTimestampChecking(command)
                }
            }

            is ServiceCommand.ClearBufferCommand -> {
                logger.info("Task ClearBufferCommand")
                preparingTaskScope.launch {
                    // Printing is restarted after the clear only if a print job was running before
                    // it.
                    val hadPrintJob = printJob != null
                    // Cancelling first keeps the collector from taking commands while the buffer
                    // is emptied.
                    stopPrinting()
                    commandBuffer.clearBuffer()
                    if (hadPrintJob) startPrinting()
                }
            }

            is ServiceCommand.RequireStateCommand -> {
                responseManager.postMessage(state.name)
            }
        }
    }

    private fun stopService(startId: Int) {
        logger.info("The service turns off and disconnects from the printer")
        stopPrinting()
        stopReconnection()
        driverReadySubscription?.dispose()
        // A cancelled scope cannot start new coroutines, so ClearBufferCommand and startPrinting
        // do nothing after this; the printing threads are released with the scopes.
        preparingTaskScope.cancel()
        printingTaskScope.cancel()
        preparingTaskContext.close()
        printingContext.close()
        driver?.disconnect()
        printService.stopService(startId)
    }

    private fun reconnectToDriverCycle(state: PrintServiceState?) {
        // Counts 0, 1 and 2 allow another attempt; tryToConnect raises the counter once per
        // attempt.
        if (reconnectCounter.get() <= 2) {
            if (state != null) {
                // Both callers pass RECONNECTING, which also lets reconnect pass its state guard.
                setState(state)
            }
            logger.info("Service reconnecting attempt ${reconnectCounter.get()}")
            reconnect()
        } else {
            // After three attempts the state becomes DISCONNECTED, whose branch resets the counter
            // and ensures the tick is running.
            setState(DISCONNECTED)
        }
    }

    private fun reconnect() {
        // RECONNECTING, NOT_READY, DISCONNECTED and INIT let a new attempt through.
        if (setOf(CONNECTED, PRINTING, CONNECTING).contains(state)) return
        driver?.disconnect()
        // Every attempt disconnects the old driver and asks the service for a driver again.
        driver = printService.getDriver()
        if (driver?.checkPermission() == true) {
            tryToConnect()
        } else {
            setState(DISCONNECTED)
            // The DISCONNECTED branch starts the periodic tick, so an attempt is repeated after
            // permission is requested.
            driver?.requestPermission()
        }
    }

    private fun tryToConnect() {
        logger.info("Service connecting to printer")
        setState(CONNECTING)
        reconnectCounter.incrementAndGet()
        // A subscription from an earlier attempt that is still live is kept, and connect() is not
        // called again.
        if (driverReadySubscription == null || driverReadySubscription?.isDisposed == true) {
            // distinctUntilChanged drops a ready state equal to the one just before it, and
            // trampoline runs setState on the emitting thread.
            driverReadySubscription = driver?.connect()
                ?.distinctUntilChanged()
                ?.observeOn(Schedulers.trampoline())
                ?.subscribe({ readyState ->
                    when (readyState) {
                        is PrinterDriverApi.PrinterReadyState.Ready -> {
                            logger.info("Service connected to printer successfully")
                            setState(CONNECTED)
                        }

                        is PrinterDriverApi.PrinterReadyState.NotReady -> {
                            logger.info("Printer is not ready: ${readyState.status}")
                            setState(NOT_READY)
                        }
                    }
                }, { e ->
                    logger.info("Service start reconnecting to printer")
                    // Errors from the connect stream go through the attempt-limited cycle instead
                    // of failing the service.
                    handleCommand(ServiceCommand.ReconnectToDriverCommand)
                })
        }
    }

    @Synchronized
    private fun fakePrint(command: ServiceCommand.FakePrintPictureCommand) {
        logger.info("Task for fake print id:${command.stickerId}\nTask status received")
        printService.publishTaskStatus(TaskStatus(command.stickerId, STATUS.RECEIVED))
        runBlocking {
            fakePrintCommandBuffer.addCommandToFlow(command.toPrinterCommand())
        }
        // Only one fake-print collector runs; later commands are just added to its buffer. The job
        // is kept before this returns, so the next command already sees it.
        if (fakePrintCommandJob == null || !fakePrintCommandJob!!.isActive) {
            // The job belongs to printingTaskScope but runs on the single preparing thread, so
            // cancelling that scope in stopService ends it.
            fakePrintCommandJob = printingTaskScope.launch(preparingTaskContext) {
                fakePrintCommandBuffer.getSingleBufferFlow().onStart { logger.info("start fake printing subscribe") }
                    .flatMapConcat { printCommand ->
                        printService.publishTaskStatus(TaskStatus(printCommand.stickerId, STATUS.PRINTING))
                        logger.info("Accepted fake printer taskId: ${printCommand.stickerId}")
                        // flatMapConcat collects each command's mapped flow to the end before
                        // taking the next command.
                        CommandMapper.mapPrintCommandToDriverTask(
                            bitmapBuilder, printCommand, printCommand.stickerInfo
                        )
                    }.map { settings ->
                        settings?.let {
                            // A null result posts no Intent and publishes no PRINTED status for
                            // that sticker.
                            val intent = Intent("PRINT_SERVICE_ACTION").also {
                                it.putExtra("PRINT_SERVICE_MESSAGE", "PRINT_FAKE_STICKER")
                                it.putExtra("PRINT_SERVICE_HTML", settings.bitmap)
                                it.putExtra("STICKER_INFO", settings.stickerInfo)
                                it.putExtra("STICKER_ID", settings.stickerId)
                            }
                            responseManager.postFakeLabel(intent)
                            printService.publishTaskStatus(TaskStatus(settings.stickerId, STATUS.PRINTED))
                        }
                    }.launchIn(this)
            }
        }
    }

    @Synchronized
    private fun stopPrinting() {
        // Cancels without waiting; a print launched by printTask belongs to printingTaskScope, so
        // it is not cancelled here and runs to its end.
        printJob?.cancel()
        // Null lets the next startPrinting create a new collector.
        printJob = null
    }

    @Synchronized
    private fun startPrinting() {
        if (printJob != null) return
        // The collector runs on the single preparing thread.
        printJob = preparingTaskScope.launch {
            commandBuffer.getSingleBufferFlow().onStart {
                // Collection of the buffer starts one second after the job is launched.
                delay(1000L)
                logger.info("start printing subscribe")
            }.collect { command ->
                val startTime = System.currentTimeMillis()
                logger.info("Accepted taskId: ${command.stickerId}")
                // The label text passed for mapping is built from the sticker id and payload.
                CommandMapper.mapPrintCommandToDriverTask(
                    bitmapBuilder, command, "sticker ${command.stickerId} ${command.payload}"
                ).collect { settings ->
                    val printTaskJob = settings?.let { printTask(it, command) }
                    // Joining keeps one label in flight: the next command is not taken until this
                    // print task ends.
                    printTaskJob?.join()
                }
                // The measured time covers mapping and printing, for example 1200 ms for one
                // label.
                val printTime = System.currentTimeMillis() - startTime
                println("PRINT_TIME: $printTime")
                logger.info("PRINT_TIME: $printTime")
            }
            // Reached only after the buffer flow ends.
            logger.debug("printJob ${printJob?.isActive}")
        }
    }

    fun printTask(
        settings: PrintSettings,
        printerCommand: ServiceCommand.PrintPictureCommand,
    ): Job {
        // With no driver the job completes at once without any status; its caller in startPrinting
        // joins it either way.
        return printingTaskScope.launch(preparingTaskContext) {
            driver?.print(settings)?.onStart {
                // PRINTING is set when the driver's print flow starts to be collected, before any
                // result arrives.
                setState(PRINTING)
                logger.info(
                    "Printing label: \nLabel ID: ${printerCommand.stickerId}\n${printerCommand.payload}\nBitmap: ${settings.bitmap}"
                )
                printService.publishTaskStatus(TaskStatus(printerCommand.stickerId, STATUS.PRINTING))
            }?.catch { e ->
                printerCommand.run {
                    logger.debug(e.stackTraceToString())
                    // After the error is handled the flow ends normally, so the joining collector
                    // moves on.
                    handlePrintError(this, e)
                }
            }?.collect {
                // Every value from the print flow is treated as a finished label and sets
                // CONNECTED again.
                setState(CONNECTED)
                printerCommand.run {
                    logger.info("Printing label: ${stickerId} finished")
                    printService.publishTaskStatus(TaskStatus(stickerId, STATUS.PRINTED))
                }
            }
        }
    }

    private fun changeDriverAndConnect() {
        driver?.disconnect()
        driver = printService.getDriver()
        // DISCONNECTED disposes the ready subscription and cancels printing, and the state lets
        // the following reconnect pass its guard; reconnect then replaces this driver again.
        setState(DISCONNECTED)
        handleCommand(ServiceCommand.ConnectToDriverCommand)
    }

    private suspend fun handlePrintError(
        command: ServiceCommand.PrintPictureCommand,
        e: Throwable,
    ) {
        // The watcher is set up first so a ready signal from the driver brings the state back to
        // CONNECTED.
        waitForPrinterReady()
        logger.info("Printing label: ${command.stickerId} failed with: ${e.message}")
        printService.publishTaskStatus(TaskStatus(command.stickerId, STATUS.FAILED))
        // NOT_READY cancels the collector; this print task is a separate job, so the re-queue
        // below still runs.
        setState(NOT_READY)
        // The failed command goes back through the timestamp-checking add and is printed once the
        // collector restarts.
        commandBuffer.addCommandToFlowWithTimestampChecking(command)
    }

    private val logger = LoggerFactory.getLogger(PrinterStateInteractor::class.java.simpleName)
    /**
     * Subscription to the driver's connect() ready states; disposed on DISCONNECTED and in
     * stopService.
     */
    private var driverReadySubscription: Disposable? = null
    private var periodicReconnectSubscription: Disposable? = null
    private var waitForReadySubscription: Disposable? = null
    /**
     * Read outside synchronized code, for example in reconnect and the handlers of
     * RequireStateCommand and the interval.
     */
    @Volatile
    private var state: PrintServiceState = PrintServiceState.INIT
    private var driver: PrinterDriverApi? = null
    /**
     * Non-null while the print collector exists; read and replaced in synchronized methods and in
     * ClearBufferCommand.
     */
    private var printJob: Job? = null
    private var fakePrintCommandJob: Job? = null
    /**
     * Queue for real print commands, separate from the fake-print queue below.
     */
    private val commandBuffer: PrintFlowBuffer = CommandBuffer(logger, 200)
    private val fakePrintCommandBuffer: PrintFlowBuffer = CommandBuffer(logger)

    /**
     * Attempt counter shared by the tick, error handlers and command handlers, hence atomic.
     */
    private val reconnectCounter = AtomicInteger(0)

    /**
     * Single thread shared by the print collector, every printTask body and the fake-print
     * collector.
     */
    private val preparingTaskContext = newSingleThreadContext("Printing")
    private val preparingTaskScope = CoroutineScope(preparingTaskContext)
    /**
     * Both launches into printingTaskScope shown pass preparingTaskContext, so they run on the
     * single thread while their jobs belong to this scope.
     */
    private val printingContext = newFixedThreadPoolContext(2, "Printing")
    private val printingTaskScope = CoroutineScope(printingContext)
}
