/*
 * Opens a SignalR hub connection and turns each "Print" message into a print request on an Rx
 * stream, replacing null text fields with empty strings and cleaning the ingredient and sauce
 * arrays. start builds the connection under a lock and attaches the message handler and the close
 * handler to one PublishSubject. It then blocks until the connection is up and posts a Connected
 * state on the event bus. Each request reports back over the same connection: started sends
 * "Start", and confirmTaskPrinted later sends "Confirm" with the task id through the stored
 * current connection. stop closes that connection and halts the heartbeat timer under the same
 * lock.
 */
package com.velrevik.labelprinter

import com.velrevik.infrastructure.api.ConnectionProvider
import com.velrevik.infrastructure.api.LabelDto
import com.velrevik.infrastructure.makeHttpErrorUserFriendly
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionState
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.flow.StateFlow
import org.slf4j.LoggerFactory
import ru.velrevik.gprinter.infrastructure.EventBus

class SignalrLabelListener(private val provider: ConnectionProvider, private val bus: EventBus) : LabelListener {
    val logger = LoggerFactory.getLogger((SignalrLabelListener::class.java).simpleName)
    /**
     * Held by both start and stop, so a stop cannot run while start is still creating and
     * connecting the connection it would close.
     */
    private val currentConnectionLock = ReentrantLock()
    var currentConnection: HubConnection? = null
    /**
     * Started and stopped only through switchLogHeartbeat, and also stopped by stop.
     */
    private val checkLiveTimer: CheckLiveTimer = CheckLiveTimer();

    /**
     * Each call creates a new connection and subject and replaces currentConnection; a failed
     * connect is not thrown but delivered as an error on the returned stream.
     */
    override fun start(): Observable<LabelPrintRequest> {
        currentConnectionLock.withLock {
            val connection = provider.createHubConnection()
            currentConnection = connection
            val subject = PublishSubject.create<LabelPrintRequest>()
            // Payloads are read as LabelDto, and each message becomes one request. A
            // PublishSubject does not replay items, so only subscribers present when a message
            // arrives receive it.
            connection.on("Print", { dto ->
                subject.onNext(object : LabelPrintRequest {
                    // Null strings become empty, numeric fields pass through unchanged, and
                    // eacMark is true when absent.
                    override val label = Label(
                        labelId = dto.labelId ?: "",
                        templateId = dto.templateId ?: "",
                        orderNumber = dto.orderNumber,
                        boxQuantity = dto.boxQuantity,
                        orderType = dto.orderType ?: "",
                        clientProductName = dto.clientProductName ?: "",
                        trackerProductName = dto.trackerProductName ?: "",
                        addedIngredients =
                        sanitize(dto.addedIngredients),
                        removedIngredients =
                        sanitize(dto.removedIngredients),
                        sauces =
                        sanitize(dto.sauces),

                        composition = dto.composition ?: "",
                        productionPlace = dto.productionPlace ?: "",
                        shelfLife = dto.shelfLife ?: "",
                        nutritionFacts = dto.nutritionFacts ?: "",
                        allergens = dto.allergens ?: "",

                        legalEntity = (dto.legalEntity ?: ""),
                        legalAddress = (dto.legalAddress ?: ""),
                        feedback = (dto.feedback ?: ""),

                        productionDate = dto.productionDate ?: "",
                        weight = dto.weight ?: "",
                        qualityControlHeader = dto.qualityControlHeader ?: "",

                        qrCodeSvgSize = dto.qrCodeSvgSize,
                        qrCodeSvgPath = dto.qrCodeSvgPath ?: "",
                        qrCodeCaption = dto.qrCodeCaption ?: "",

                        productionDateLabel = dto.productionDateLabel ?: "",
                        productionDateValue = dto.productionDateValue ?: "",
                        expirationDateLabel = dto.expirationDateLabel ?: "",
                        expirationDateValue = dto.expirationDateValue ?: "",
                        weightLabel = dto.weightLabel ?: "",
                        weightValue = dto.weightValue ?: "",
                        eacMark = dto.eacMark ?: true,
                    )

                    override fun processed() {
                        logger.info("task ${dto.labelId} was sent to printer")
                    }

                    // runCatching swallows any error from send, so the caller is never interrupted
                    // by it.
                    override fun started() {
                        runCatching { connection.send("Start") }
                    }

                    override fun failed() {
                    }
                })
            }, LabelDto::class.java)

            // A clean close completes the stream, while a close with an error fails it, whether or
            // not someone is subscribed yet; a stream already failed at start is left as it is.
            connection.onClosed { exception ->
                if (exception == null) {
                    subject.onComplete()
                } else {
                    if (!subject.hasThrowable()) {
                        subject.onError(exception.makeHttpErrorUserFriendly())
                    }
                }
            }

            try {
                // Blocks the caller, still holding the lock, until the handshake ends; the
                // Connected event is posted only after it succeeds.
                connection.start().blockingAwait()
                this.bus.sendEvent(GetLabelsStateChangedEvent, GetLabelsState.Connected)
            } catch (ex: Throwable) {
                // PublishSubject passes a terminal error to subscribers that join later, so the
                // caller still sees this failure after the subject is returned.
                subject.onError(ex.makeHttpErrorUserFriendly())
            }
            return subject;
        }
    }

    override fun serviceConnectedState(): HubConnectionState {
        TODO("Not yet implemented")
    }

    override val ISState: StateFlow<GetLabelsState>
        get() = TODO("Not yet implemented")

    /**
     * Uses the connection stored by the latest start; if start never ran, nothing is sent, and
     * send errors are swallowed.
     */
    override fun confirmTaskPrinted(taskId: String) {
        logger.info("Send CONFIRM for: $taskId")
        currentConnection?.run {
            runCatching { send("Confirm", taskId) }
        }
    }
    override fun switchLogHeartbeat(enable: Boolean) {
        if (enable) {
            // The timer receives this listener itself.
            checkLiveTimer.startTimer(this)
        } else {
            checkLiveTimer.stopTimer()
        }
    }
    override fun stop() {
        currentConnectionLock.withLock {
            // Blocks until the stored connection has stopped; if no connection exists yet, only
            // the timer is stopped.
            currentConnection?.stop()?.blockingAwait()
            checkLiveTimer.stopTimer()
        }
    }

    // Drops null and empty entries; a missing array becomes an empty one.
    private fun sanitize(values: Array<out String?>?): Array<String> = values?.filterNotNull()?.filter { it.isNotEmpty() }?.toTypedArray() ?: emptyArray()
}
