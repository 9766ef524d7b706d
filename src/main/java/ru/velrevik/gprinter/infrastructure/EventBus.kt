/*
 * Publish-subscribe contract keyed by Event, where subscribers identified by an owner object
 * receive sent data on their chosen scheduler.
 */
package ru.velrevik.gprinter.infrastructure

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable

interface EventBus {
    fun sendEvent(event: Event)

    fun sendEvent(event: Event, data: Any?)

    fun subscribe(event: Event, eventConsumer: EventConsumer, subscriber: Any, consumerScheduler: Scheduler): Disposable

    fun unsubscribe(event: Event, subscriber: Any)
}
