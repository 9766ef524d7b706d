/*
 * Returns an app instance id that is created once as a random UUID, stored in SharedPreferences
 * and then cached in memory.
 */
package com.velrevik.infrastructure

import android.content.SharedPreferences

import java.util.UUID
import java.util.concurrent.Executors

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class AppInstanceIdProviderImpl (val prefs: SharedPreferences): AppInstanceIdProvider {

    private var appInstanceId: String? = null
    private val APP_INSTANCE_ID_KEY = "appinstanceid"

    /**
     * A dedicated single thread does the preferences read and write.
     */
    @OptIn(DelicateCoroutinesApi::class)
    private val appInstanceIdContext = Executors.newSingleThreadExecutor().asCoroutineDispatcher()


    /**
     * Blocks the calling thread until the id is read or created; once cached, later calls return
     * it without switching threads.
     */
    override fun get(): String = runBlocking {
        if (appInstanceId == null) {
            withContext(appInstanceIdContext) {
                val prefAppInstanceId = prefs.getString(APP_INSTANCE_ID_KEY, null)
                if (prefAppInstanceId != null) {
                    appInstanceId = prefAppInstanceId
                } else {
                    appInstanceId = UUID.randomUUID().toString()
                    // commit writes synchronously, so the new id is stored before get returns.
                    prefs.edit().putString(APP_INSTANCE_ID_KEY, appInstanceId).commit()
                }
            }
        }
        appInstanceId!!
    }
}
