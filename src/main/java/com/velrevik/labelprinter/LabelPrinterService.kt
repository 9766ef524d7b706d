/*
 * Connects the label feed from LabelListener to the print service: each received request becomes
 * an Intent passed to PrintServiceApi. Task statuses broadcast back are stored, and PRINTED ones
 * are confirmed to the listener. Start, stop and recovery are queued on one single-thread
 * executor, which also delivers the feed's requests, so connection changes and printing run one at
 * a time. A live observer is what marks the service as started. Its onError and onComplete queue a
 * stop or a recovery, and outcomes are published as GetLabelsState events on the bus.
 */
package com.velrevik.labelprinter

import android.content.Context
import android.content.Intent
import com.velrevik.infrastructure.FeatureToggleUtil
import com.velrevik.infrastructure.api.ConnectionProvider
import com.velrevik.labelprinter.auth.UnauthorizedException
import com.velrevik.printer.core.PrintServiceApi
import com.velrevik.printer.core.STATUS
import com.velrevik.printer.core.StatusChannelBroadcastApi
import com.velrevik.printer.core.TaskStatus
import com.velrevik.printer.coreapi.PrintParams
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.velrevik.gprinter.infrastructure.EventBus
import java.util.Random
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class LabelPrinterService(
    private val connectionProvider: ConnectionProvider,
    private val labelListener: LabelListener,
    private val bus: EventBus,
    private val context: Context
) {

    val logger: Logger = LoggerFactory.getLogger(LabelPrinterService::class.java.simpleName)

    private val taskStatusStorage = DefaultTaskStatusStorage()
    private val singleThreadExecutor = newNamedSingleThreadExecutor("LabelPrinterService-%d")
    private val printServiceApi = PrintServiceApi(context)
    private val taskStatusSubject = PublishSubject.create<TaskStatus>()
    private var labelStatusSubscription: Disposable? = null
    private var taskStatusDisposable: Disposable? = null
    private var observer: DisposableObserver<LabelPrintRequest>? = null
    private var useFakePrinter = false
    /**
     * Registered in observeTaskStatuses; each TaskStatus it receives is pushed into
     * taskStatusSubject.
     */
    private val statusReceiver = StatusChannelBroadcastApi.createMessageReceiver {
        taskStatusSubject.onNext(it)
    }

    /**
     * Started means an observer exists and is not disposed; a null observer gives false.
     */
    private fun getServiceStarted(): Boolean {
        return observer?.isDisposed?.not() ?: false
    }

    private val random = Random()

    private fun observeTaskStatuses() {
        StatusChannelBroadcastApi.registerServiceBroadcastReceiver(context, statusReceiver)

        taskStatusDisposable?.dispose()
        // Disposing the old subscription first keeps a single pipeline. Every status is stored, so
        // the duplicate check in onNext can see it, but only PRINTED ones are confirmed.
        taskStatusDisposable = taskStatusSubject
            .doOnNext {
                taskStatusStorage.addTask(it)
            }
            .filter { it.status == STATUS.PRINTED }
            .subscribeOn(Schedulers.io())
            .subscribe({
                labelListener.confirmTaskPrinted(taskId = it.taskId)
            }, {
                logger.info("fail in taskStatusSubject ${it.message}")
            })
    }

    fun scheduleServiceStart(restart: Boolean) {
        singleThreadExecutor.execute {
            // With restart, a running feed is stopped first; without it, an already running feed
            // is left alone and no event is sent.
            if (getServiceStarted() && restart) {
                stopService()
            }

            if (!getServiceStarted()) {
                startService()

                // startService leaves the service stopped when there is no token, which is
                // reported as Disconnected.
                if (getServiceStarted()) {
                    logger.info("Connected to GetLabels()")
                    bus.sendEvent(GetLabelsStateChangedEvent, GetLabelsState.Connected)

                } else {
                    bus.sendEvent(GetLabelsStateChangedEvent, GetLabelsState.Disconnected)
                }
            }
        }
    }

    fun scheduleServiceStop() {
        singleThreadExecutor.execute {
            stopService()
            bus.sendEvent(GetLabelsStateChangedEvent, GetLabelsState.Disconnected)
        }
    }

    fun scheduleServiceRecovery(throwable: Throwable? = null) {
        singleThreadExecutor.execute {
            // Recovery does nothing once a stop has already nulled the observer, for example after
            // scheduleServiceStop ran first.
            if (getServiceStarted()) {
                bus.sendEvent(GetLabelsStateChangedEvent, GetLabelsState.Recovering(throwable))
                stopService()
                // random back-off of 1.5 to 6 seconds before reconnecting
                Thread.sleep(random.nextInt(4500) + 1500.toLong())
                // The sleep blocks the executor, so any start, stop or queued request waits until
                // this reconnect attempt finishes.
                startService()

                // A successful reconnect sends no Connected event; only a failure is published.
                if (getServiceStarted()) {
                    logger.info("Reconnected to GetLabels()")

                } else {
                    bus.sendEvent(GetLabelsStateChangedEvent, GetLabelsState.Disconnected)
                }
            }
        }
    }

    fun useFakePrinter(state: Boolean) {
        useFakePrinter = state
    }

    fun updatePrinterServiceVersion(version: Long) {
        // toInt keeps only the low 32 bits of a version beyond Int range.
        printServiceApi.changeConfiguration(version.toInt())
    }

    private fun startService() {
        // Without a token no observer is created, so getServiceStarted stays false.
        if (!connectionProvider.hasToken()) {
            return
        }

        observer = newLabelPrintRequestObserver()

        // Observing on the service's own executor runs onNext in sequence with the start, stop and
        // recovery tasks.
        labelListener.start()
            .observeOn(Schedulers.from(singleThreadExecutor))
            .subscribe(observer!!)
    }

    private fun stopService() {
        // Setting the observer to null is what makes getServiceStarted false after a stop.
        observer?.dispose()
        observer = null

        labelStatusSubscription?.dispose()

        labelListener.stop()
    }

    private fun newLabelPrintRequestObserver() : DisposableObserver<LabelPrintRequest>  =
        object : DisposableObserver<LabelPrintRequest>() {
            override fun onNext(request: LabelPrintRequest) {

                val label = request.label

                // A label already stored as PRINTED is only confirmed again to the listener and is
                // not printed a second time.
                if (taskStatusStorage.containTask(label.labelId) && taskStatusStorage.taskStatus(label.labelId) == STATUS.PRINTED) {
                    labelListener.confirmTaskPrinted(label.labelId)
                    logger.info("Task has already been sent to printer (label Id ${label.labelId})")
                    return
                }
                request.started()

                val entity = label.toStickerEntity()
                val intent = Intent()
                intent.putExtra("STICKER_INFO", "${entity.orderNumber} ${entity.productName}")
                intent.putExtra("STICKER_ID", label.labelId)
                intent.putExtra("TEMPLATE", Templates.getTemplate(label))
                intent.putExtra("PAYLOAD", entity)
                intent.putExtra("ROTATION_ANGLE", PrintParams(90f, 150, 90, 3))
                intent.putExtra("STICKER_COUNT", 1)

                // Fake mode sends the sticker through printFakeSticker; only the real path logs
                // and calls processed.
                if (useFakePrinter) {
                    printServiceApi.printFakeSticker(intent)
                } else {
                    printServiceApi.printSticker(intent)
                    logger.info("Task was sent to printer (label Id ${label.labelId})")
                    request.processed()
                }
            }

            override fun onError(error: Throwable) {
                labelStatusSubscription?.dispose()

                // An UnauthorizedException revokes the token and stops the feed, which stays
                // stopped until a token exists and a start is scheduled. Other errors lead to a
                // delayed reconnect.
                if (error is UnauthorizedException) {
                    connectionProvider.revokeToken()
                    scheduleServiceStop()
                } else {
                    logger.warn("Connection to GetLabels() has been broken: ${error.message}\n${error.cause}")
                    scheduleServiceRecovery(error)
                }
            }

            // A completed feed is handled like a broken connection and reconnects, with no error
            // in the Recovering event.
            override fun onComplete() {
                labelStatusSubscription?.dispose()
                logger.warn("GetLabels() said goodbye")
                scheduleServiceRecovery()
            }
        }

    private fun newNamedSingleThreadExecutor(nameFormat: String): ExecutorService {
        return Executors.newSingleThreadExecutor()
    }

    fun initVersion() {
        // The remote config settings are applied before the print service version is read from
        // them.
        val remoteConfig = Firebase.remoteConfig
        FeatureToggleUtil.applySettings(remoteConfig)
        printServiceApi.initVersion(FeatureToggleUtil.getPrintServiceVersion(remoteConfig).toInt())
    }

    fun switchHeartbeatLog(enableHeartbeat: Boolean) {
        labelListener.switchLogHeartbeat(enableHeartbeat)
    }

    fun clearPrinterBuffer() {
        printServiceApi.clearPrintBuffer()
    }

    fun restartPrintService() {
        // A restart is a stop followed by a start of the external print service.
        printServiceApi.stopService()
        printServiceApi.startService()
    }

    fun requestPrinterState() : Boolean {
        return printServiceApi.informService("ACTION_PRINT_SERVICE_STATE")
    }

    /**
     * Status observation begins at construction, whether or not the label feed is ever started.
     */
    init {
        observeTaskStatuses()
    }
}
