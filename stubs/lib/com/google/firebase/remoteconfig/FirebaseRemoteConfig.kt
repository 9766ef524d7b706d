/* Stand-in for Firebase Remote Config, a hosted service (see com/google/firebase/FirebaseApp.kt):
 * no values are fetched, so every key answers its default. */
package com.google.firebase.remoteconfig

import org.slf4j.LoggerFactory

class FirebaseRemoteConfig private constructor() {
    private val logger = LoggerFactory.getLogger("FirebaseRemoteConfig")

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) =
        logger.info("minimumFetchIntervalInSeconds {}", settings.minimumFetchIntervalInSeconds)

    fun getLong(key: String): Long = DEFAULT_VALUE_FOR_LONG

    companion object {
        const val DEFAULT_VALUE_FOR_LONG = 0L
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}

class FirebaseRemoteConfigSettings(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds = 0L
        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
