/*
 * Source of label print requests: start emits them, confirmTaskPrinted reports a finished task
 * back, and stop ends the feed.
 */
package com.velrevik.labelprinter

import com.microsoft.signalr.HubConnectionState
import io.reactivex.Observable
import kotlinx.coroutines.flow.StateFlow

interface LabelListener {

    val ISState : StateFlow<GetLabelsState>

    fun start(): Observable<LabelPrintRequest>

    fun stop()

    fun confirmTaskPrinted(taskId: String)

    fun serviceConnectedState(): HubConnectionState?

    fun switchLogHeartbeat(enable: Boolean)
}
