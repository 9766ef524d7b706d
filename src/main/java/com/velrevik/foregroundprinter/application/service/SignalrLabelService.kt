/*
 * Holds one SignalR hub connection at a time. createConnection replaces and starts it, and the two
 * flows then listen for server-invoked label methods, emitting each received DTO until collection
 * ends. confirmTask sends a confirmation back over the same connection. A flow binds to whatever
 * connection is current when collection starts, so collect after createConnection. With no
 * connection, a flow emits nothing but stays open.
 */
package com.velrevik.foregroundprinter.application.service

import com.velrevik.foregroundprinter.util.AnalyticsEvents
import com.velrevik.foregroundprinter.util.AnalyticsHandler
import com.velrevik.infrastructure.api.AccountingShelfLifeLabelDto
import com.velrevik.infrastructure.api.ConnectionProvider
import com.velrevik.infrastructure.api.LabelDto
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionState
import io.reactivex.Completable
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

class SignalrLabelService @Inject constructor(val connectionProvider: ConnectionProvider) {
    private var currentConnection: HubConnection? = null

    /**
     * If close or creation throws, the error is only logged and recorded, and the old connection
     * stays current and still gets the onClosed handler and a start attempt.
     */
    suspend fun createConnection(onClosedAction: ((e: Exception) -> Unit)?) {
        try {
            currentConnection?.close()
            currentConnection = connectionProvider.createHubConnection()
        } catch (e: Exception) {
            LoggerFactory.getLogger(SignalrLabelService::class.java.simpleName).debug("currentConnection?.close() ${e.message}")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // A null close cause becomes a RuntimeException with an empty message.
        currentConnection?.onClosed { e1 ->
            onClosedAction?.invoke(RuntimeException(e1?.message ?: ""))
        }
        startConnection()
    }

    /**
     * Start failures are turned into completion, so createConnection returns normally even when
     * not connected. Callers must check isConnected. blockingAwait holds an IO thread until start
     * finishes.
     */
    private suspend fun startConnection() = withContext(Dispatchers.IO) {
        currentConnection?.start()?.onErrorResumeNext { e ->
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            Completable.complete()
        }?.blockingAwait()
    }

    /**
     * The stopped connection stays current, so connectionState keeps reporting its real state.
     */
    suspend fun closeConnection() = withContext(Dispatchers.IO) {
        currentConnection?.stop()?.blockingAwait()
    }

    fun connectPrintLabels(): Flow<LabelDto> = callbackFlow<LabelDto> {
        val connection = currentConnection
        // trySend does not suspend, so if the flow's buffer is full the DTO is dropped.
        connection?.on(PRINT_API, { dto -> trySend(dto) }, LabelDto::class.java)
        // remove drops every handler for this method name, including those of other collectors;
        // it is taken from the connection bound here, not from one created since.
        awaitClose { connection?.remove(PRINT_API) }
    }.flowOn(Dispatchers.IO)

    fun connectShelfLifePrintLabels(): Flow<AccountingShelfLifeLabelDto> = callbackFlow<AccountingShelfLifeLabelDto> {
        val connection = currentConnection
        connection?.on(PRINT_SHELF_LIFE_LABEL_API, { dto -> trySend(dto) }, AccountingShelfLifeLabelDto::class.java)
        awaitClose { connection?.remove(PRINT_SHELF_LIFE_LABEL_API) }
    }.flowOn(Dispatchers.IO)

    /**
     * Send errors are caught. A failure reports "isSuccess false", and with no connection the
     * result is null and the event reads "isSuccess null".
     */
    fun confirmTask(taskId: String) {
        LoggerFactory.getLogger(SignalrLabelService::class.java.simpleName).info("TASK : $taskId")
        val result = currentConnection?.run {
            runCatching {
                send(CONFIRM_API, taskId)
            }
        }
        AnalyticsHandler.sendEvent(AnalyticsEvents.ServiceIS.ConfirmLabel(taskId, "isSuccess ${result?.isSuccess}"))
    }

    /**
     * No connection reads as DISCONNECTED rather than null.
     */
    fun connectionState() = currentConnection?.connectionState ?: HubConnectionState.DISCONNECTED

    fun isConnected() = currentConnection?.connectionState == HubConnectionState.CONNECTED

    /**
     * These names are the hub methods registered with on and invoked with send.
     */
    companion object {
        const val PRINT_API = "Print"
        const val CONFIRM_API = "Confirm"
        const val PRINT_SHELF_LIFE_LABEL_API = "PrintShelfLifeLabel"
    }
}
