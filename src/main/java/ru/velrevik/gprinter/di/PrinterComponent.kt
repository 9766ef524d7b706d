/*
 * Declares the Dagger singleton graph built from the app, domain, data and utility modules,
 * exposing the event bus and network-state observer.
 */
package ru.velrevik.gprinter.di

import dagger.Component
import javax.inject.Singleton
import ru.velrevik.gprinter.di.modules.AppModule
import ru.velrevik.gprinter.di.modules.DataModule
import ru.velrevik.gprinter.di.modules.DomainModule
import ru.velrevik.gprinter.di.modules.UtilsModule
import ru.velrevik.gprinter.infrastructure.EventBus
import ru.velrevik.gprinter.infrastructure.NetworkStateObserver

@Singleton
@Component(modules = [
    AppModule::class,
    DomainModule::class,
    DataModule::class,
    UtilsModule::class
])
interface PrinterComponent {

    fun bus(): EventBus

    /**
     * Its provider is unscoped, so each call builds a new observer.
     */
    fun networkStateObserver(): NetworkStateObserver

}
