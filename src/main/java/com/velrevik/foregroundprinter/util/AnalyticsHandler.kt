/*
 * Stores one process-wide analytics instance set by initAnalytics and logs each event's name and
 * string parameters through it. Calling sendEvent before that setup records an exception to
 * Crashlytics and drops the event.
 */
package com.velrevik.foregroundprinter.util

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

object AnalyticsHandler {
    var analytics: FirebaseAnalytics? = null
    fun initAnalytics(analytics: FirebaseAnalytics) {
        this.analytics = analytics
    }

    fun sendEvent(event: AnalyticsEvents) {
        if (analytics === null) {
            FirebaseCrashlytics.getInstance().recordException(IllegalStateException("Need call initAnalytics() "))
            return
        }
        val (name, params) = event.getEvent()
        val bundle = Bundle()
        // A null parameter map still logs the event, with an empty Bundle.
        params?.forEach {
            bundle.putString(it.key, it.value)
        }
        analytics?.logEvent(name, bundle)
    }
}
