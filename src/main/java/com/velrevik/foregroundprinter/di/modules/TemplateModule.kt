/*
 * Provides template access, the settings screen's interactor and presenter, and the shared printer
 * configuration. The configuration is a singleton MutableStateFlow filled once from the
 * PRINTER_SERVICE_SHARED_PREFS file. SettingsRepository receives it mutable, while
 * LabelPrinterRepository gets a read-only view of the same flow. The settings interactor is a
 * singleton combining the template, settings and printer repositories with the instance id
 * provider.
 */
package com.velrevik.foregroundprinter.di.modules

import android.content.Context
import android.content.SharedPreferences

import com.velrevik.foregroundprinter.application.service.LabelPrinterRepository
import com.velrevik.foregroundprinter.application.service.PrinterConfiguration
import com.velrevik.foregroundprinter.application.service.SettingsRepository
import com.velrevik.foregroundprinter.application.service.getBeltHeight
import com.velrevik.foregroundprinter.application.service.getBeltLength
import com.velrevik.foregroundprinter.application.service.getGapSize
import com.velrevik.foregroundprinter.application.service.template.TemplateRepository
import com.velrevik.foregroundprinter.application.service.template.TemplateService
import com.velrevik.foregroundprinter.application.ui.settings.SettingsInteractor
import com.velrevik.foregroundprinter.application.ui.settings.SettingsPresenter
import com.velrevik.foregroundprinter.application.ui.settings.SettingsScreen
import com.velrevik.infrastructure.AppInstanceIdProvider
import com.velrevik.printer.core.PrintServiceApi

import dagger.Module
import dagger.Provides

import io.realm.RealmConfiguration

import javax.inject.Named
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow

import retrofit2.Retrofit

@Module
class TemplateModule {

    /**
     * Retrofit generates the interface implementation from the Retrofit built for this call, so
     * its base URL is fixed when the service is created. TemplateRepository is a singleton and
     * keeps the first one it receives.
     */
    @Provides
    fun provideTemplateService(retrofit: Retrofit): TemplateService = retrofit.create(TemplateService::class.java)

    @Singleton
    @Provides
    fun provideTemplateRepository(
        service: TemplateService,
        realmConfiguration: RealmConfiguration,
        context: Context
    ): TemplateRepository {
        return TemplateRepository(service, realmConfiguration, context)
    }

    /**
     * Singleton, while the presenter provider below is unscoped: every SettingsPresenter created
     * shares this one interactor and its state.
     */
    @Singleton
    @Provides
    fun provideInteractor(
        templateRepository: TemplateRepository,
        settingsRepository: SettingsRepository,
        labelPrinterRepository: LabelPrinterRepository,
        appInstanceIdProvider: AppInstanceIdProvider
    ): SettingsScreen.Interactor {
        return SettingsInteractor(
            templateRepository,
            settingsRepository,
            labelPrinterRepository,
            appInstanceIdProvider
        )
    }

    /**
     * Belt length, belt height and gap size are read only on the first request. Later writes to
     * the preferences change the flow only if code also assigns its value.
     */
    @Singleton
    @Provides
    fun provideSettingConfiguration(
        @Named("SettingsPrefs") sharedPreferences: SharedPreferences
    ): MutableStateFlow<PrinterConfiguration> {
        val beltLength = sharedPreferences.getBeltLength()
        val beltHeight = sharedPreferences.getBeltHeight()
        val gapSize = sharedPreferences.getGapSize()
        return MutableStateFlow(
            PrinterConfiguration(
                beltHeight = beltHeight,
                beltLength = beltLength,
                gapSize = gapSize
            )
        )
    }

    @Provides
    fun providePresenter(interactor: SettingsScreen.Interactor): SettingsScreen.Presenter =
        SettingsPresenter(interactor)

    /**
     * Qualified as "SettingsPrefs" to keep it apart from the unqualified "db" preferences in
     * BaseModule. Both are plain SharedPreferences, so without the name Dagger could not tell them
     * apart.
     */
    @Provides
    @Named("SettingsPrefs")
    fun provideSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            "PRINTER_SERVICE_SHARED_PREFS",
            Context.MODE_PRIVATE
        )
    }

    /**
     * Unscoped: the foreground and settings interactors get different SettingsRepository objects.
     * All of them still write to the same singleton configuration flow and preferences file.
     */
    @Provides
    fun provideSettingsRepository(
        @Named("SettingsPrefs") sharedPreferences: SharedPreferences,
        printServiceApi: PrintServiceApi,
        settingsConfiguration: MutableStateFlow<PrinterConfiguration>
    ): SettingsRepository =
        SettingsRepository(sharedPreferences, printServiceApi, settingsConfiguration)
}
