/*
 * Builds the Dashboard.Interactor from four repositories: LabelPrinterRepository,
 * SignalrLabelRepository, DeviceRegistrationRepository and TemplateRepository. get() resolves them
 * in that order and hands them to LabelModule.provideDashboardInteractor. Nothing is cached, so
 * each call yields whatever the module returns for a freshly resolved set of dependencies. Its
 * output is the Dashboard.Interactor that LabelModule_ProvidePresenterFactory resolves, so the
 * chain runs from the presenter to the interactor and then to these four repositories.
 */
package com.velrevik.foregroundprinter.di.modules;

import com.velrevik.foregroundprinter.application.service.DeviceRegistrationRepository;
import com.velrevik.foregroundprinter.application.service.LabelPrinterRepository;
import com.velrevik.foregroundprinter.application.service.SignalrLabelRepository;
import com.velrevik.foregroundprinter.application.service.template.TemplateRepository;
import com.velrevik.foregroundprinter.application.ui.dashboard.Dashboard;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LabelModule_ProvideDashboardInteractorFactory implements Factory<Dashboard.Interactor> {
  private final LabelModule module;

  /**
   * Field names here differ from the types: printerRepositoryProvider yields
   * LabelPrinterRepository and labelRepositoryProvider yields SignalrLabelRepository, so keep the
   * argument order in get() matched to the module signature.
   */
  private final Provider<LabelPrinterRepository> printerRepositoryProvider;

  private final Provider<SignalrLabelRepository> labelRepositoryProvider;

  private final Provider<DeviceRegistrationRepository> registrationRepositoryProvider;

  private final Provider<TemplateRepository> templateRepositoryProvider;

  public LabelModule_ProvideDashboardInteractorFactory(LabelModule module,
      Provider<LabelPrinterRepository> printerRepositoryProvider,
      Provider<SignalrLabelRepository> labelRepositoryProvider,
      Provider<DeviceRegistrationRepository> registrationRepositoryProvider,
      Provider<TemplateRepository> templateRepositoryProvider) {
    // References are kept as given; a null Provider surfaces only at get().
    this.module = module;
    this.printerRepositoryProvider = printerRepositoryProvider;
    this.labelRepositoryProvider = labelRepositoryProvider;
    this.registrationRepositoryProvider = registrationRepositoryProvider;
    this.templateRepositoryProvider = templateRepositoryProvider;
  }

  @Override
  public Dashboard.Interactor get() {
    return provideDashboardInteractor(module, printerRepositoryProvider.get(), labelRepositoryProvider.get(), registrationRepositoryProvider.get(), templateRepositoryProvider.get());
  }

  public static LabelModule_ProvideDashboardInteractorFactory create(LabelModule module,
      Provider<LabelPrinterRepository> printerRepositoryProvider,
      Provider<SignalrLabelRepository> labelRepositoryProvider,
      Provider<DeviceRegistrationRepository> registrationRepositoryProvider,
      Provider<TemplateRepository> templateRepositoryProvider) {
    return new LabelModule_ProvideDashboardInteractorFactory(module, printerRepositoryProvider, labelRepositoryProvider, registrationRepositoryProvider, templateRepositoryProvider);
  }

  /**
   * Static entry for callers with ready instances; the result from the module must be non-null, or
   * NullPointerException is thrown.
   */
  public static Dashboard.Interactor provideDashboardInteractor(LabelModule instance,
      LabelPrinterRepository printerRepository, SignalrLabelRepository labelRepository,
      DeviceRegistrationRepository registrationRepository,
      TemplateRepository templateRepository) {
    return Preconditions.checkNotNullFromProvides(instance.provideDashboardInteractor(printerRepository, labelRepository, registrationRepository, templateRepository));
  }
}
