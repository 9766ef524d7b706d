/*
 * Connects a SignalR label service to the printing side in both directions. Incoming label DTOs
 * are mapped to label tasks. A task whose label is already recorded as printed is confirmed again,
 * and every other task is emitted into the injected labelChannel. Printer statuses come back
 * through acceptTaskStatus, are stored, and are confirmed to the service once printed. Start, stop
 * and recovery drive the connection and publish GetLabelsState values that outside code reads
 * through ISState.
 */
package com.velrevik.foregroundprinter.application.service

import com.velrevik.foregroundprinter.util.AnalyticsEvents
import com.velrevik.foregroundprinter.util.AnalyticsHandler
import com.velrevik.infrastructure.api.AccountingShelfLifeLabelDto
import com.velrevik.infrastructure.api.LabelDto
import com.velrevik.labelprinter.GetLabelsState
import com.velrevik.labelprinter.Label
import com.velrevik.labelprinter.LabelListener
import com.velrevik.labelprinter.LabelPrintRequest
import com.velrevik.labelprinter.LabelTask
import com.velrevik.labelprinter.ShelfLifeLabel
import com.velrevik.labelprinter.TaskStatusStorage
import com.velrevik.printer.core.STATUS
import com.velrevik.printer.core.TaskStatus
import com.microsoft.signalr.HubConnectionState
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Singleton
class SignalrLabelRepository @Inject constructor(
    private val taskStatusStorage: TaskStatusStorage,
    private val labelService: SignalrLabelService,
    private var labelChannel: MutableSharedFlow<LabelTask>
) : LabelListener {

    private val logger: Logger = LoggerFactory.getLogger(SignalrLabelRepository::class.java.simpleName)
    /**
     * Has no replay, so a status emitted while nothing collects confirmLabelPrint is lost. The 100
     * extra slots let emit return without suspending while slow collectors catch up.
     */
    private val printerTaskStatus = MutableSharedFlow<TaskStatus>(extraBufferCapacity = 100)

    /**
     * Writable inside the module so connection code can push states; outside code reads it through
     * ISState.
     */
    internal val dodoISState = MutableStateFlow<GetLabelsState>(GetLabelsState.Init)

    override val ISState: StateFlow<GetLabelsState>
        get() = dodoISState.asStateFlow()

    /**
     * Reaches only the confirmLabelPrint collections that are active at the moment of the call.
     */
    suspend fun acceptTaskStatus(task: TaskStatus) {
        logger.debug("accepted task status: ${task.taskId} ${task.status}")
        printerTaskStatus.emit(task)
    }

    /**
     * Cold until collected. Each collection records every status in taskStatusStorage, the same
     * store that connectToLabelTask asks through isTaskPrinted. Only PRINTED statuses are
     * confirmed to the service. flowOn moves this upstream work onto the IO dispatcher.
     */
    fun confirmLabelPrint(): Flow<TaskStatus> {
        return printerTaskStatus.onEach { status ->
            taskStatusStorage.addTask(status)
            if (status.status == STATUS.PRINTED) {
                labelService.confirmTask(status.taskId)
            }
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Type 0 selects ordinary labels; any other value, such as 1, selects shelf-life labels. The
     * matching mapRequestToLabel overload is chosen by the DTO type each flow carries.
     */
    fun connectToLabelTask(type: Int): Flow<LabelTask> {

        val flowForProtocol = if(type == 0){
            labelService.connectPrintLabels().map {
                mapRequestToLabel(it)
            }
        }
        else{
            labelService.connectShelfLifePrintLabels().map {
                mapRequestToLabel(it)
            }
        }

        // The analytics event is sent for every received task, before the duplicate check, so it
        // fires for duplicates too.
        return flowForProtocol.onEach { task ->
            AnalyticsHandler.sendEvent(
                AnalyticsEvents.ServiceIS.RequestReceived(
                    task
                )
            )
            // Stops a label that arrives a second time from printing twice; the service only
            // receives the confirmation again.
            if (taskStatusStorage.isTaskPrinted(task.labelId)) {
                confirmTaskPrinted(task.labelId)
                logger.info("Task has already been sent to printer (label Id ${task.labelId})")
            } else {
                labelChannel.emit(task)
            }
        }
    }


    override fun confirmTaskPrinted(taskId: String) {
        logger.info("Send CONFIRM for: $taskId")
        labelService.confirmTask(taskId)
    }

    override fun start(): Observable<LabelPrintRequest> {
        TODO("Not yet implemented")
    }

    override fun stop() {
    }

    override fun switchLogHeartbeat(enable: Boolean) {
    }

    override fun serviceConnectedState(): HubConnectionState = labelService.connectionState()

    /** Held while a start runs: one asked for meanwhile (a check-live tick) is dropped, not run alongside. */
    private val starting = Mutex()

    /**
     * tryLock does not suspend. If a start already holds the lock, this call returns at once
     * without starting.
     */
    suspend fun scheduleServiceStart(restart: Boolean) {
        if (starting.tryLock()) try { start(restart) } finally { starting.unlock() }
    }

    /**
     * With restart true and a live connection, the connection is closed so that a fresh one is
     * opened. With restart false and a live connection, the method returns and the state stays
     * unchanged.
     */
    private suspend fun start(restart: Boolean) {
        if (labelService.isConnected() && restart) {
            labelService.closeConnection()
        }
        if (labelService.isConnected()) return

        startConnection()
        // Connected is posted only once the connection is up; if it did not come up, the state
        // ends as Disconnected.
        if (!labelService.isConnected()) {
            dodoISState.emit(GetLabelsState.Disconnected)
            return
        }
        postISConnection(GetLabelsState.Connected)
    }

    /**
     * Assigns the StateFlow value directly. An equal state posted twice in a row reaches
     * collectors only once.
     */
    fun postISConnection(state: GetLabelsState) {
        dodoISState.value = state
    }

    /**
     * createConnection runs on the IO dispatcher. The callback passed to it sets the state to
     * Disconnected whenever the service invokes it.
     */
    private suspend fun startConnection() {
        withContext(Dispatchers.IO) {
            labelService.createConnection {
                println("Service stop")
                dodoISState.value = GetLabelsState.Disconnected
            }
        }
    }

    /**
     * Always ends in Disconnected, whether or not a connection was open.
     */
    suspend fun scheduleServiceStop() {
        stopService()
        dodoISState.emit(GetLabelsState.Disconnected)
    }

    /**
     * Does nothing unless a connection is currently up. The states then go Recovering, then the
     * connection is closed and reopened, then Connected or Disconnected depending on whether it
     * came back.
     */
    suspend fun scheduleServiceRecovery(throwable: Throwable? = null) {
        if (!labelService.isConnected()) return
        dodoISState.emit(GetLabelsState.Recovering(throwable))
        stopService()
        // Waits 1.5 s between closing and reopening the connection, suspending, not blocking.
        delay(1500)
        startConnection()
        if (!labelService.isConnected()) {
            dodoISState.emit(GetLabelsState.Disconnected)
            return
        }
        // Connected again: the service subscribes to labels on the new connection.
        postISConnection(GetLabelsState.Connected)
        logger.info("Reconnected to GetLabels()")
    }

    private suspend fun stopService() {
        labelService.closeConnection()
    }

    companion object {
        /**
         * A null array gives an empty array, and null or empty entries are dropped. For example,
         * ["a", null, ""] becomes ["a"].
         */
        private fun sanitize(values: Array<out String?>?): Array<String> {
            return values?.filterNotNull()?.filter { it.isNotEmpty() }?.toTypedArray() ?: emptyArray()
        }

        // Missing values are replaced with defaults
        private fun mapRequestToLabel(label: LabelDto): Label {
            // eacMark defaults to true rather than false. orderNumber, boxQuantity and
            // qrCodeSvgSize pass through without defaults. The legal and feedback fields go
            // through string templates, so any value present is stored in its text form.
            return Label(
                labelId = label.labelId ?: "",
                templateId = label.templateId ?: "",
                orderNumber = label.orderNumber,
                boxQuantity = label.boxQuantity,
                orderType = label.orderType ?: "",
                clientProductName = label.clientProductName ?: "",
                trackerProductName = label.trackerProductName ?: "",
                addedIngredients = sanitize(label.addedIngredients),
                removedIngredients = sanitize(label.removedIngredients),
                sauces = sanitize(label.sauces),
                composition = label.composition ?: "",
                productionPlace = label.productionPlace ?: "",
                shelfLife = label.shelfLife ?: "",
                nutritionFacts = label.nutritionFacts ?: "",
                allergens = label.allergens ?: "",
                legalEntity = "${label.legalEntity ?: ""}",
                legalAddress = "${label.legalAddress ?: ""}",
                feedback = "${label.feedback ?: ""}",
                productionDate = label.productionDate ?: "",
                weight = label.weight ?: "",
                qualityControlHeader = label.qualityControlHeader ?: "",
                qrCodeSvgSize = label.qrCodeSvgSize,
                qrCodeSvgPath = label.qrCodeSvgPath ?: "",
                qrCodeCaption = label.qrCodeCaption ?: "",
                productionDateLabel = label.productionDateLabel ?: "",
                productionDateValue = label.productionDateValue ?: "",
                expirationDateLabel = label.expirationDateLabel ?: "",
                expirationDateValue = label.expirationDateValue ?: "",
                weightLabel = label.weightLabel ?: "",
                weightValue = label.weightValue ?: "",
                eacMark = label.eacMark ?: true
            )
        }

        /**
         * A missing printsLabelCount means one print. The item name, manufacturer and date-time
         * fields are copied without defaults.
         */
        private fun mapRequestToLabel(label: AccountingShelfLifeLabelDto): ShelfLifeLabel {
            return ShelfLifeLabel(
                labelId = label.labelId ?: "",
                templateId = label.accountingTemplateId ?: "",
                count = label.printsLabelCount ?: 1,
                accountingItemName = label.accountingItemName,
                manufacturer = label.manufacturer,
                createdDateTime = label.createdDateTime,
                defrostEndDateTime = label.defrostEndDateTime,
                expirationDateTime = label.expirationDateTime
            )
        }
    }
}
