/*
 * Assembles a ForegroundInteractor from six dependencies: five repositories and a MutableStateFlow
 * of NetworkState. The constructor, or create, only stores the module and the Providers, and
 * nothing is resolved until get(). get() asks every Provider for a value and passes the values in
 * the same order to ForegroundModule.provideForegroundInteractor. The network-state flow it
 * receives is the type that ForegroundModule_ProvideNetworkStateFactory produces and that
 * ForegroundModule_ProvideNetworkStateObserverFactory also consumes, so the interactor and the
 * observer share one flow only if that binding is scoped to a single instance.
 */
package com.velrevik.foregroundprinter.di.modules;

import com.velrevik.foregroundprinter.application.foreground.ForegroundInteractor;
import com.velrevik.foregroundprinter.application.service.DeviceRegistrationRepository;
import com.velrevik.foregroundprinter.application.service.LabelPrinterRepository;
import com.velrevik.foregroundprinter.application.service.SettingsRepository;
import com.velrevik.foregroundprinter.application.service.SignalrLabelRepository;
import com.velrevik.foregroundprinter.application.service.template.TemplateRepository;
import com.velrevik.infrastructure.NetworkState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class ForegroundModule_ProvideForegroundInteractorFactory implements Factory<ForegroundInteractor> {
  /**
   * Module whose provideForegroundInteractor method does the actual construction; any state it
   * holds is shared by every factory built with the same module instance.
   */
  private final ForegroundModule module;

  private final Provider<SignalrLabelRepository> signalrLabelRepositoryProvider;

  private final Provider<LabelPrinterRepository> labelPrinterRepositoryProvider;

  private final Provider<DeviceRegistrationRepository> deviceRegistrationRepositoryProvider;

  private final Provider<TemplateRepository> templateRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  /**
   * Provider of the network-state flow; the interactor is handed the mutable type rather than a
   * read-only StateFlow.
   */
  private final Provider<MutableStateFlow<NetworkState>> networkStateProvider;

  public ForegroundModule_ProvideForegroundInteractorFactory(ForegroundModule module,
      Provider<SignalrLabelRepository> signalrLabelRepositoryProvider,
      Provider<LabelPrinterRepository> labelPrinterRepositoryProvider,
      Provider<DeviceRegistrationRepository> deviceRegistrationRepositoryProvider,
      Provider<TemplateRepository> templateRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<MutableStateFlow<NetworkState>> networkStateProvider) {
    // Stores the references without checking them, so a null Provider fails only when get()
    // dereferences it.
    this.module = module;
    this.signalrLabelRepositoryProvider = signalrLabelRepositoryProvider;
    this.labelPrinterRepositoryProvider = labelPrinterRepositoryProvider;
    this.deviceRegistrationRepositoryProvider = deviceRegistrationRepositoryProvider;
    this.templateRepositoryProvider = templateRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.networkStateProvider = networkStateProvider;
  }

  @Override
  public ForegroundInteractor get() {
    // Java evaluates arguments left to right, so the Providers are resolved in parameter order,
    // from the SignalrLabelRepository first to network state last; a Provider that throws stops
    // the call before the module method runs.
    return provideForegroundInteractor(module, signalrLabelRepositoryProvider.get(), labelPrinterRepositoryProvider.get(), deviceRegistrationRepositoryProvider.get(), templateRepositoryProvider.get(), settingsRepositoryProvider.get(), networkStateProvider.get());
  }

  public static ForegroundModule_ProvideForegroundInteractorFactory create(ForegroundModule module,
      Provider<SignalrLabelRepository> signalrLabelRepositoryProvider,
      Provider<LabelPrinterRepository> labelPrinterRepositoryProvider,
      Provider<DeviceRegistrationRepository> deviceRegistrationRepositoryProvider,
      Provider<TemplateRepository> templateRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<MutableStateFlow<NetworkState>> networkStateProvider) {
    return new ForegroundModule_ProvideForegroundInteractorFactory(module, signalrLabelRepositoryProvider, labelPrinterRepositoryProvider, deviceRegistrationRepositoryProvider, templateRepositoryProvider, settingsRepositoryProvider, networkStateProvider);
  }

  /**
   * Lets callers that already hold the dependencies skip the Providers; a null result from the
   * module method raises NullPointerException.
   */
  public static ForegroundInteractor provideForegroundInteractor(ForegroundModule instance,
      SignalrLabelRepository signalrLabelRepository, LabelPrinterRepository labelPrinterRepository,
      DeviceRegistrationRepository deviceRegistrationRepository,
      TemplateRepository templateRepository, SettingsRepository settingsRepository,
      MutableStateFlow<NetworkState> networkState) {
    return Preconditions.checkNotNullFromProvides(instance.provideForegroundInteractor(signalrLabelRepository, labelPrinterRepository, deviceRegistrationRepository, templateRepository, settingsRepository, networkState));
  }
}
