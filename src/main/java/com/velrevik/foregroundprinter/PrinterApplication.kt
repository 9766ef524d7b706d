/*
 * Sets up process-wide services at app start: a partial wake lock, Firebase analytics and crash
 * reporting, the Realm database, the Dagger graph and HTTP log shipping. It then sends otherwise
 * unhandled RxJava errors to Crashlytics. As the PrintContextProvider, it lazily builds one
 * PrintContext whose driver factories cover the Zebra and GPrint printer types. Other components
 * reach the Dagger graph through appComponent, which is set only inside onCreate.
 */
package com.velrevik.foregroundprinter

import android.app.Application
import android.os.PowerManager
import com.velrevik.foregroundprinter.di.AppComponent
import com.velrevik.foregroundprinter.di.DaggerAppComponent
import com.velrevik.foregroundprinter.di.modules.AppModule
import com.velrevik.foregroundprinter.util.AnalyticsHandler
import com.velrevik.foregroundprinter.util.logging.HttpLoggingAppender
import com.velrevik.foregroundprinter.util.logging.HttpLoggingProvider
import com.velrevik.printer.core.PrintContext
import com.velrevik.printer.core.PrintContextProvider
import com.velrevik.printer.core.settings.PrinterType
import com.velrevik.printer.core.utils.DriverFactoryProvider
import com.velrevik.printer.gprint.GPrintDriverFactory
import com.velrevik.printer.zebraprint.ZebraPrintDriverFactory
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import io.reactivex.plugins.RxJavaPlugins
import io.realm.Realm

class PrinterApplication : Application(), PrintContextProvider {

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var appComponent: AppComponent
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onCreate() {
        super.onCreate()
        acquireWakeLock()
        FirebaseAnalytics.getInstance(this)
        FirebaseApp.initializeApp(this)
        AnalyticsHandler.initAnalytics(FirebaseAnalytics.getInstance(this))
        Realm.init(this)
        appComponent = initDagger(this)
        HttpLoggingAppender.httpLoggingProvider = HttpLoggingProvider().apply {
            this.init(this@PrinterApplication)
        }
        // Without a handler, RxJava rethrows undeliverable errors on the current thread and the
        // process crashes. Here each one is recorded with a fixed message, and the original error
        // is kept as the cause.
        RxJavaPlugins.setErrorHandler {
            Firebase.crashlytics.recordException(Throwable("Catch unhandled exception", it))
        }
    }

    private fun initDagger(app: PrinterApplication): AppComponent =
        DaggerAppComponent.builder()
            .appModule(AppModule(app))
            .build()

    private fun acquireWakeLock() {
        wakeLock = (getSystemService(POWER_SERVICE) as PowerManager).newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "PrinterApplication::AppWakeLock"
        )
        // acquire() with no timeout keeps the CPU awake, even with the screen off, until release()
        // is called.
        wakeLock!!.acquire()
    }

    /**
     * Built on the first printContext() call, and that same instance is returned afterwards. The
     * default lazy is synchronized, so two threads calling it first still share one context.
     */
    private val printContext by lazy {
        PrintContext(
            DriverFactoryProvider(
                listOf(
                    ZebraPrintDriverFactory(PrinterType.Zebra.printerName),
                    GPrintDriverFactory(PrinterType.GPrint.printerName)
                )
            )
        )
    }

    override fun printContext() = printContext
}
