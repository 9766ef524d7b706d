/*
 * Logs the service's connection state on a timer: startTimer starts an RxJava interval on the io
 * scheduler, and stopTimer ends it.
 */
package com.velrevik.foregroundprinter.application.service

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.slf4j.LoggerFactory

class CheckLiveTimer {
	private var subscription: Disposable? = null
	private val loggerForThis = LoggerFactory.getLogger(this::class.java.simpleName)
	
	fun startTimer(labelListener: SignalrLabelRepository) {
		// A new interval starts only when there is no subscription or the last one was disposed,
		// so a second start call adds no timer and a restart after stopTimer works.
		if (subscription == null || subscription!!.isDisposed) {
			// The first tick comes after 10 minutes, then one every 5 minutes.
			subscription = Observable.interval(10, 5, TimeUnit.MINUTES)
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.subscribe { loggerForThis.debug("CheckLiveTimer: ${labelListener.serviceConnectedState()}") }
		}

	}
	
	fun stopTimer() {
		subscription?.dispose()
	}
	
}
