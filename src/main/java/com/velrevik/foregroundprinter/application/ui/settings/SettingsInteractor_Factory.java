/*
 * Assembles a SettingsInteractor from four dependencies: the template, settings and label printer
 * repositories plus an AppInstanceIdProvider. get() asks each stored provider for a value and
 * forwards all four to newInstance, which calls the constructor in the same order; create only
 * wraps the providers. Because the constructor parameters are positional, the argument order in
 * get(), create and newInstance has to match the SettingsInteractor constructor.
 */
package com.velrevik.foregroundprinter.application.ui.settings;

import com.velrevik.foregroundprinter.application.service.LabelPrinterRepository;
import com.velrevik.foregroundprinter.application.service.SettingsRepository;
import com.velrevik.foregroundprinter.application.service.template.TemplateRepository;
import com.velrevik.infrastructure.AppInstanceIdProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SettingsInteractor_Factory implements Factory<SettingsInteractor> {
  private final Provider<TemplateRepository> templateRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<LabelPrinterRepository> labelPrinterRepositoryProvider;

  // The provider wraps the AppInstanceIdProvider object, and get() hands that object, not an id,
  // to the interactor.
  private final Provider<AppInstanceIdProvider> appInstanceIdProvider;

  public SettingsInteractor_Factory(Provider<TemplateRepository> templateRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<LabelPrinterRepository> labelPrinterRepositoryProvider,
      Provider<AppInstanceIdProvider> appInstanceIdProvider) {
    this.templateRepositoryProvider = templateRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.labelPrinterRepositoryProvider = labelPrinterRepositoryProvider;
    this.appInstanceIdProvider = appInstanceIdProvider;
  }

  @Override
  public SettingsInteractor get() {
    // Providers are read left to right on every call, so an exception from one stops construction
    // before later providers are touched.
    return newInstance(templateRepositoryProvider.get(), settingsRepositoryProvider.get(), labelPrinterRepositoryProvider.get(), appInstanceIdProvider.get());
  }

  public static SettingsInteractor_Factory create(
      Provider<TemplateRepository> templateRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<LabelPrinterRepository> labelPrinterRepositoryProvider,
      Provider<AppInstanceIdProvider> appInstanceIdProvider) {
    return new SettingsInteractor_Factory(templateRepositoryProvider, settingsRepositoryProvider, labelPrinterRepositoryProvider, appInstanceIdProvider);
  }

  public static SettingsInteractor newInstance(TemplateRepository templateRepository,
      SettingsRepository settingsRepository, LabelPrinterRepository labelPrinterRepository,
      AppInstanceIdProvider appInstanceIdProvider) {
    // This is a positional call, but all four parameter types differ, so a reordering here fails
    // at compile time rather than silently swapping dependencies.
    return new SettingsInteractor(templateRepository, settingsRepository, labelPrinterRepository, appInstanceIdProvider);
  }
}
