/*
 * Implements the event bus as one process-wide instance holding a PublishSubject per event,
 * created on the first subscription to that event. Three maps, guarded by the instance lock, track
 * event to subject, subscriber to its per-event disposable, and event to the composite of its
 * disposables. Events sent before anyone subscribes to that event are dropped, and later
 * subscribers never receive past values.
 */
package ru.velrevik.gprinter.infrastructure

import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

class RxEventBus private constructor() : EventBus {

    /**
     * Subjects stay here even after every subscriber leaves.
     */
    private val subscriptions: MutableMap<Event, PublishSubject<Any>> = HashMap()

    /**
     * HashMap keys use equals and hashCode, so subscribers that compare equal share one entry.
     */
    private val subscribersSubscriptions: MutableMap<Any, MutableMap<Event, Disposable>> = HashMap()

    private val eventsSubscriptions: MutableMap<Event, CompositeDisposable> = HashMap()

    /**
     * RxJava 2 rejects null items, so null is swapped for a fresh Any; consumers receive that
     * placeholder object, never null.
     */
    @Synchronized
    override fun sendEvent(event: Event, data: Any?) {
        // data must not be null
        subscriptions[event]?.onNext(data ?: Any())
    }

    override fun sendEvent(event: Event) {
        sendEvent(event, null)
    }

    @Synchronized
    override fun subscribe(event: Event, eventConsumer: EventConsumer, subscriber: Any, consumerScheduler: Scheduler): Disposable {
        var subject: PublishSubject<Any>? = subscriptions[event]
        if (subject == null) {
            subject = PublishSubject.create()
            subscriptions[event] = subject
        }
        // observeOn hands each item to consumerScheduler, so onEvent runs there instead of on the
        // sender's thread.
        val disposable = subject.observeOn(consumerScheduler).subscribe { eventConsumer.onEvent(it ?: Any()) }

        var compositeDisposable: CompositeDisposable? = eventsSubscriptions[event]
        if (compositeDisposable == null) {
            compositeDisposable = CompositeDisposable()
            eventsSubscriptions[event] = compositeDisposable
        }
        compositeDisposable.add(disposable)

        // Only one disposable is kept per subscriber and event. A repeat subscription replaces the
        // stored entry and ends the subscription it replaces.
        var subscriberSubscriptions: MutableMap<Event, Disposable>? = subscribersSubscriptions[subscriber]
        if (subscriberSubscriptions == null) {
            subscriberSubscriptions = HashMap()
            subscribersSubscriptions[subscriber] = subscriberSubscriptions
        }
        subscriberSubscriptions.put(event, disposable)?.let { compositeDisposable.remove(it) }

        // Disposing this handle directly stops delivery but leaves the map entries, which a later
        // unsubscribe still finds and removes.
        return disposable
    }

    /**
     * Throws IllegalArgumentException when the pair is unknown; calling it twice for the same
     * subscriber and event fails the second time.
     */
    @Synchronized
    override fun unsubscribe(event: Event, subscriber: Any) {
        val subscriberSubscriptions: MutableMap<Event, Disposable> = subscribersSubscriptions[subscriber]
                ?: throw IllegalArgumentException("This subscriber does not have any subscriptions!")

        val disposable: Disposable = subscriberSubscriptions[event]
                ?: throw IllegalArgumentException("This subscriber does not have such subscription! $event")

        val eventSubscriptions: CompositeDisposable = eventsSubscriptions[event]
                ?: throw IllegalArgumentException("There is not any subscription for this event type! $event")

        eventSubscriptions.remove(disposable)

        subscriberSubscriptions.remove(event)

        disposable.dispose()

        if (eventSubscriptions.size() == 0) {
            eventsSubscriptions[event]!!.clear()
        }
    }

    /**
     * Holder with lazy creates exactly one instance on first access to BUS; the private
     * constructor prevents any other.
     */
    private object Holder { val instance = RxEventBus() }

    companion object {
        val BUS: RxEventBus by lazy { Holder.instance }
    }
}
