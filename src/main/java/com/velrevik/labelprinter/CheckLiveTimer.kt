/*
 * Logs the connection state of a SignalR label listener on an RxJava IO thread. It logs every five
 * minutes, starting ten minutes after startTimer, until stopTimer disposes the subscription.
 */
package com.velrevik.labelprinter

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.concurrent.TimeUnit

class CheckLiveTimer {

    private val loggerForThis: Logger = LoggerFactory.getLogger(CheckLiveTimer::class.java.simpleName)
    private var subscription: Disposable? = null

    fun startTimer(labelListener: SignalrLabelListener) {
        // A start while the interval is still live is ignored. A start after stopTimer builds a
        // fresh interval, because the old subscription then reports isDisposed.
        if (subscription == null || subscription?.isDisposed == true) {
            subscription = Observable.interval(10, 5, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe {
                    loggerForThis.debug("CheckLiveTimer: ${labelListener.currentConnection?.connectionState?.name}")
                }
        }
    }

    fun stopTimer() {
        subscription?.dispose()
    }
}
