/* Stand-in for Firebase Crashlytics, a hosted crash-report service (see
 * com/google/firebase/FirebaseApp.kt): logs what it is given. */
package com.google.firebase.crashlytics

import org.slf4j.LoggerFactory

class FirebaseCrashlytics private constructor() {
    private val logger = LoggerFactory.getLogger("FirebaseCrashlytics")

    fun recordException(throwable: Throwable) = logger.warn("recordException", throwable)

    fun setCustomKey(key: String, value: String) = logger.info("customKey {}={}", key, value)

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
