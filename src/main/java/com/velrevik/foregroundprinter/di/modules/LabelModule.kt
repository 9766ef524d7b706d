/*
 * Builds the label pipeline and the dashboard bindings. A singleton MutableSharedFlow of LabelTask
 * goes to both the SignalR label listener and LabelPrinterRepository, so tasks emitted by one side
 * reach the other through that one flow. The printer repository also reads the printer
 * configuration, which this module receives as a mutable flow and hands on read-only.
 */
package com.velrevik.foregroundprinter.di.modules

import android.content.Context

import com.velrevik.foregroundprinter.application.service.DeviceRegistrationRepository
import com.velrevik.foregroundprinter.application.service.LabelPrinterRepository
import com.velrevik.foregroundprinter.application.service.PrinterConfiguration
import com.velrevik.foregroundprinter.application.service.SignalrLabelRepository
import com.velrevik.foregroundprinter.application.service.SignalrLabelService
import com.velrevik.foregroundprinter.application.service.template.TemplateRepository
import com.velrevik.foregroundprinter.application.ui.dashboard.Dashboard
import com.velrevik.foregroundprinter.application.ui.dashboard.DashboardInteractor
import com.velrevik.foregroundprinter.application.ui.dashboard.DashboardPresenter
import com.velrevik.infrastructure.api.AuthenticationService
import com.velrevik.infrastructure.api.ConnectionProvider
import com.velrevik.labelprinter.DefaultTaskStatusStorage
import com.velrevik.labelprinter.LabelListener
import com.velrevik.labelprinter.LabelTask
import com.velrevik.labelprinter.TaskStatusStorage
import com.velrevik.printer.core.PrintServiceApi

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

@Module
class LabelModule {

    /**
     * Bound only as LabelListener. This singleton keeps the task status storage it was built with.
     */
    @Provides
    @Singleton
    fun provideLabelListener(
        taskStatusStorage: TaskStatusStorage,
        labelService: SignalrLabelService,
        labelChannel: MutableSharedFlow<LabelTask>
    ): LabelListener {
        return SignalrLabelRepository(taskStatusStorage, labelService, labelChannel)
    }

    /**
     * Unscoped: each consumer gets its own DefaultTaskStatusStorage, so separate consumers do not
     * share status entries.
     */
    @Provides
    fun provideTaskStatusStorage(): TaskStatusStorage = DefaultTaskStatusStorage()

    /**
     * Unscoped: LabelPrinterRepository and each SettingsRepository receive separate
     * PrintServiceApi objects built over the application Context.
     */
    @Provides
    fun providePrintServiceApi(context: Context): PrintServiceApi {
        return PrintServiceApi(context)
    }

    @Singleton
    @Provides
    fun provideLabelPrinterRepository(
        printServiceApi: PrintServiceApi,
        templateRepository: TemplateRepository,
        channel: MutableSharedFlow<LabelTask>,
        settingsConfiguration: MutableStateFlow<PrinterConfiguration>
    ): LabelPrinterRepository {
        return LabelPrinterRepository(
            printServiceApi = printServiceApi,
            templateRepository = templateRepository,
            channel = channel,
            settingsConfiguration = settingsConfiguration.asStateFlow()
        )
    }

    /**
     * Unscoped, and so is the interactor it depends on: each presenter gets a fresh
     * DashboardInteractor.
     */
    @Provides
    fun providePresenter(interactor: Dashboard.Interactor): Dashboard.Presenter {
        return DashboardPresenter(interactor)
    }

    @Provides
    @Singleton
    fun provideLabelBridge(): MutableSharedFlow<LabelTask> {
        // With no replay, tasks emitted while nothing collects are lost. With 1000 extra slots and
        // DROP_OLDEST, emit never suspends. When a collector falls 1000 tasks behind, the 1001st
        // emission evicts the oldest waiting task.
        return MutableSharedFlow(extraBufferCapacity = 1000, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    }

    /**
     * Singleton, so the dashboard and foreground interactors share one registration repository and
     * its connection and authentication state.
     */
    @Provides
    @Singleton
    fun provideDeviceRegistrationRepository(
        connectionProvider: ConnectionProvider,
        authenticationService: AuthenticationService
    ) = DeviceRegistrationRepository(connectionProvider, authenticationService)

    @Provides
    fun provideDashboardInteractor(
        printerRepository: LabelPrinterRepository,
        labelRepository: SignalrLabelRepository,
        registrationRepository: DeviceRegistrationRepository,
        templateRepository: TemplateRepository
    ): Dashboard.Interactor {
        return DashboardInteractor(printerRepository, labelRepository, registrationRepository, templateRepository)
    }
}
