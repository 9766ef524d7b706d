/* Stand-in for Firebase Analytics, a hosted service (see com/google/firebase/FirebaseApp.kt):
 * logs each event it is given. */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import org.slf4j.LoggerFactory

class FirebaseAnalytics private constructor() {
    private val logger = LoggerFactory.getLogger("FirebaseAnalytics")

    fun logEvent(name: String, params: Bundle?) {
        logger.info("event {} {}", name, params?.keySet()?.associateWith { params.get(it) })
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
