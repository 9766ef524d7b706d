/*
 * Configures Firebase Remote Config fetch throttling and reads the print service version value
 * from it.
 */
package com.velrevik.infrastructure

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

object FeatureToggleUtil {

    private const val PRINT_SERVICE_VERSION = "print_service_version"
    const val MIN_FETCH_INTERVAL_IN_SECONDS = 30L

    fun applySettings(remoteConfig: FirebaseRemoteConfig) {
        // Applied asynchronously; the returned task is not awaited.
        remoteConfig.setConfigSettingsAsync(
            remoteConfigSettings {
                minimumFetchIntervalInSeconds = MIN_FETCH_INTERVAL_IN_SECONDS
            }
        )
    }

    fun getPrintServiceVersion(remoteConfig: FirebaseRemoteConfig): Long {
        // Remote Config returns 0 when the key has neither a fetched nor a default value.
        return remoteConfig.getLong(PRINT_SERVICE_VERSION)
    }
}
