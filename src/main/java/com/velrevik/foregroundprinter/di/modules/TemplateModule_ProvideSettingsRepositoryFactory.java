/*
 * Supplies the SettingsRepository by combining SharedPreferences, a PrintServiceApi and a
 * configuration flow in TemplateModule.provideSettingsRepository; the Interactor factory in this
 * package takes the result. The flow's type matches what
 * TemplateModule_ProvideSettingConfigurationFactory supplies, and that factory itself reads from
 * SharedPreferences. Preferences can therefore reach the repository both directly and through the
 * flow.
 */
package com.velrevik.foregroundprinter.di.modules;

import android.content.SharedPreferences;

import com.velrevik.foregroundprinter.application.service.PrinterConfiguration;
import com.velrevik.foregroundprinter.application.service.SettingsRepository;
import com.velrevik.printer.core.PrintServiceApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class TemplateModule_ProvideSettingsRepositoryFactory implements Factory<SettingsRepository> {
  private final TemplateModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<PrintServiceApi> printServiceApiProvider;

  /**
   * Held as a provider so the flow is requested only when a repository is built; each get() asks
   * for it again.
   */
  private final Provider<MutableStateFlow<PrinterConfiguration>> settingsConfigurationProvider;

  public TemplateModule_ProvideSettingsRepositoryFactory(TemplateModule module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<PrintServiceApi> printServiceApiProvider,
      Provider<MutableStateFlow<PrinterConfiguration>> settingsConfigurationProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.printServiceApiProvider = printServiceApiProvider;
    this.settingsConfigurationProvider = settingsConfigurationProvider;
  }

  @Override
  public SettingsRepository get() {
    // Arguments resolve left to right, so SharedPreferences and PrintServiceApi are obtained
    // before the configuration flow; a failure in any of them stops the module call.
    return provideSettingsRepository(module, sharedPreferencesProvider.get(), printServiceApiProvider.get(), settingsConfigurationProvider.get());
  }

  public static TemplateModule_ProvideSettingsRepositoryFactory create(TemplateModule module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<PrintServiceApi> printServiceApiProvider,
      Provider<MutableStateFlow<PrinterConfiguration>> settingsConfigurationProvider) {
    return new TemplateModule_ProvideSettingsRepositoryFactory(module, sharedPreferencesProvider, printServiceApiProvider, settingsConfigurationProvider);
  }

  public static SettingsRepository provideSettingsRepository(TemplateModule instance,
      SharedPreferences sharedPreferences, PrintServiceApi printServiceApi,
      MutableStateFlow<PrinterConfiguration> settingsConfiguration) {
    // A null repository from the module method becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideSettingsRepository(sharedPreferences, printServiceApi, settingsConfiguration));
  }
}
