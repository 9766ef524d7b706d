/*
 * Supplies the settings screen's Interactor by passing four resolved dependencies to
 * TemplateModule.provideInteractor: the template repository, the settings repository, the label
 * printer repository and the app instance id provider. The two repository types match factories in
 * this package. The template repository needs a TemplateService, and through it Retrofit and the
 * network chain. The settings repository needs SharedPreferences, a PrintServiceApi and the
 * configuration flow. The Presenter factory takes an Interactor, so resolving one Presenter can
 * set off this whole tree of construction.
 */
package com.velrevik.foregroundprinter.di.modules;

import com.velrevik.foregroundprinter.application.service.LabelPrinterRepository;
import com.velrevik.foregroundprinter.application.service.SettingsRepository;
import com.velrevik.foregroundprinter.application.service.template.TemplateRepository;
import com.velrevik.foregroundprinter.application.ui.settings.SettingsScreen;
import com.velrevik.infrastructure.AppInstanceIdProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TemplateModule_ProvideInteractorFactory implements Factory<SettingsScreen.Interactor> {
  private final TemplateModule module;

  private final Provider<TemplateRepository> templateRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<LabelPrinterRepository> labelPrinterRepositoryProvider;

  private final Provider<AppInstanceIdProvider> appInstanceIdProvider;

  /**
   * Only stores the five references; none of the providers is called until get(), so the order in
   * which they become available does not matter at this point.
   */
  public TemplateModule_ProvideInteractorFactory(TemplateModule module,
      Provider<TemplateRepository> templateRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<LabelPrinterRepository> labelPrinterRepositoryProvider,
      Provider<AppInstanceIdProvider> appInstanceIdProvider) {
    this.module = module;
    this.templateRepositoryProvider = templateRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.labelPrinterRepositoryProvider = labelPrinterRepositoryProvider;
    this.appInstanceIdProvider = appInstanceIdProvider;
  }

  @Override
  public SettingsScreen.Interactor get() {
    // Resolves the dependencies in argument order, templates first, so an exception from an
    // earlier provider skips the later providers and the module call.
    return provideInteractor(module, templateRepositoryProvider.get(), settingsRepositoryProvider.get(), labelPrinterRepositoryProvider.get(), appInstanceIdProvider.get());
  }

  public static TemplateModule_ProvideInteractorFactory create(TemplateModule module,
      Provider<TemplateRepository> templateRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<LabelPrinterRepository> labelPrinterRepositoryProvider,
      Provider<AppInstanceIdProvider> appInstanceIdProvider) {
    return new TemplateModule_ProvideInteractorFactory(module, templateRepositoryProvider, settingsRepositoryProvider, labelPrinterRepositoryProvider, appInstanceIdProvider);
  }

  public static SettingsScreen.Interactor provideInteractor(TemplateModule instance,
      TemplateRepository templateRepository, SettingsRepository settingsRepository,
      LabelPrinterRepository labelPrinterRepository, AppInstanceIdProvider appInstanceIdProvider) {
    // A null interactor from the module method is turned into a NullPointerException at this
    // point.
    return Preconditions.checkNotNullFromProvides(instance.provideInteractor(templateRepository, settingsRepository, labelPrinterRepository, appInstanceIdProvider));
  }
}
