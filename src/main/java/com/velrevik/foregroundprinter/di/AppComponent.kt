/*
 * Dagger singleton component that merges the seven listed modules into one graph and fills the
 * @Inject members of the logging provider, main activity, two fragments and foreground service.
 * Building it requires an AppModule instance, because that module takes the Application in its
 * constructor. Each object must be passed to its inject method before its injected members are
 * used.
 */
package com.velrevik.foregroundprinter.di

import com.velrevik.foregroundprinter.application.foreground.ForegroundPrinterService
import com.velrevik.foregroundprinter.application.ui.dashboard.DashboardFragment
import com.velrevik.foregroundprinter.application.ui.main.MainActivity2
import com.velrevik.foregroundprinter.application.ui.settings.SettingsFragment
import com.velrevik.foregroundprinter.di.modules.AppModule
import com.velrevik.foregroundprinter.di.modules.BaseModule
import com.velrevik.foregroundprinter.di.modules.ForegroundModule
import com.velrevik.foregroundprinter.di.modules.LabelModule
import com.velrevik.foregroundprinter.di.modules.NetworkModule
import com.velrevik.foregroundprinter.di.modules.TemplateModule
import com.velrevik.foregroundprinter.di.modules.ViewModule
import com.velrevik.foregroundprinter.util.logging.HttpLoggingProvider

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(
    modules = [
        AppModule::class,
        BaseModule::class,
        NetworkModule::class,
        LabelModule::class,
        ForegroundModule::class,
        ViewModule::class,
        TemplateModule::class
    ],
)
interface AppComponent {

    fun inject(httpLoggingProvider: HttpLoggingProvider)

    fun inject(mainActivity: MainActivity2)
    fun inject(settingsFragment: SettingsFragment)
    fun inject(dashboardFragment: DashboardFragment)
    fun inject(foregroundPrinterService: ForegroundPrinterService)
}
