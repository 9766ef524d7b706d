/*
 * Gets an app-instance ID provider and a connection provider by field injection from the
 * application's component.
 */
package com.velrevik.foregroundprinter.util.logging

import android.content.Context
import com.velrevik.foregroundprinter.PrinterApplication
import com.velrevik.infrastructure.AppInstanceIdProvider
import com.velrevik.infrastructure.api.ConnectionProvider
import javax.inject.Inject

class HttpLoggingProvider {
    @Inject
    lateinit var appInstanceIdProvider: AppInstanceIdProvider

    @Inject
    lateinit var connectionProvider: ConnectionProvider

    /**
     * Must run before either field is read, or the lateinit access throws; the application must be
     * a PrinterApplication.
     */
    fun init(context: Context) {
        (context.applicationContext as PrinterApplication).appComponent.inject(this)
    }

}
