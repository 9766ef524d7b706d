/*
 * Provides messaging utilities: the process-wide RxEventBus.BUS as EventBus, and a network-state
 * observer constructed with that same bus.
 */
package ru.velrevik.gprinter.di.modules

import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import ru.velrevik.gprinter.infrastructure.EventBus
import ru.velrevik.gprinter.infrastructure.NetworkStateObserver
import ru.velrevik.gprinter.infrastructure.NetworkStateObserverImpl
import ru.velrevik.gprinter.infrastructure.RxEventBus

@Module
class UtilsModule {
    @Provides
    @Singleton
    fun provideEventBus(): EventBus {
        return RxEventBus.BUS
    }

    /**
     * Not scoped, so every injection creates a fresh observer bound to the given Context.
     */
    @Provides
    fun provideNetworkStateObserver(context: Context, bus: EventBus): NetworkStateObserver {
        return NetworkStateObserverImpl(context, bus)
    }
}
