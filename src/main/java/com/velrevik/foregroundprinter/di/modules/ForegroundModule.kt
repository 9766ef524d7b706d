/*
 * Provides the network-state flow, its observer and the foreground interactor. The flow is a
 * singleton qualified as "NetworkState", so the observer and every interactor receive the same
 * MutableStateFlow instance. The interactor also gets the label, printer, registration, template
 * and settings repositories and a coroutine scope created just for it.
 */
package com.velrevik.foregroundprinter.di.modules

import android.content.Context

import com.velrevik.foregroundprinter.application.foreground.ForegroundInteractor
import com.velrevik.foregroundprinter.application.service.DeviceRegistrationRepository
import com.velrevik.foregroundprinter.application.service.LabelPrinterRepository
import com.velrevik.foregroundprinter.application.service.SettingsRepository
import com.velrevik.foregroundprinter.application.service.SignalrLabelRepository
import com.velrevik.foregroundprinter.application.service.template.TemplateRepository
import com.velrevik.infrastructure.NetworkState
import com.velrevik.infrastructure.NetworkStateObserver
import com.velrevik.infrastructure.NetworkStateObserverImpl

import dagger.Module
import dagger.Provides

import javax.inject.Named
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

@Module
class ForegroundModule {

    @Singleton
    @Provides
    @Named("NetworkState")
    fun provideNetworkState(): MutableStateFlow<NetworkState> {
        // The flow starts at INIT and holds that value until some code assigns a new state.
        return MutableStateFlow(NetworkState.INIT)
    }

    /**
     * Singleton, so the app has one observer, bound to the application Context and the shared
     * network-state flow.
     */
    @Singleton
    @Provides
    fun provideNetworkStateObserver(
        context: Context,
        @Named("NetworkState") networkState: MutableStateFlow<NetworkState>
    ): NetworkStateObserver {
        return NetworkStateObserverImpl(context, networkState)
    }

    /**
     * Unscoped: each injection point gets a new interactor with its own new scope, so cancelling
     * one interactor's scope leaves the others untouched. Scope work runs on Dispatchers.IO.
     */
    @Provides
    fun provideForegroundInteractor(
        signalrLabelRepository: SignalrLabelRepository,
        labelPrinterRepository: LabelPrinterRepository,
        deviceRegistrationRepository: DeviceRegistrationRepository,
        templateRepository: TemplateRepository,
        settingsRepository: SettingsRepository,
        @Named("NetworkState") networkState: MutableStateFlow<NetworkState>
    ): ForegroundInteractor {
        // With a supervisor job, one failing child leaves the others running. The handler receives
        // exceptions uncaught by launch so they don't reach the thread's default handler.
        return ForegroundInteractor(
            signalrLabelRepository,
            labelPrinterRepository,
            deviceRegistrationRepository,
            templateRepository,
            settingsRepository,
            networkState,
            coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + object : CoroutineExceptionHandler,
                AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {

                // The exception is only printed to standard output. The coroutine that threw has
                // already ended, and nothing here restarts it.
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    println("Caught22 $exception")
                }
            })
        )
    }
}
