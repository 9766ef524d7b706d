/*
 * Builds the LabelPrinterRepository from a PrintServiceApi, a TemplateRepository, the LabelTask
 * shared flow and a MutableStateFlow of PrinterConfiguration, passing them to
 * LabelModule.provideLabelPrinterRepository. get() resolves the values on each call in that order
 * and holds nothing between calls. The channel ties the repository to the label listener factory,
 * and the PrintServiceApi ties it to LabelModule_ProvidePrintServiceApiFactory. In turn, the
 * repository it returns is an input to the ForegroundInteractor and Dashboard.Interactor
 * factories.
 */
package com.velrevik.foregroundprinter.di.modules;

import com.velrevik.foregroundprinter.application.service.LabelPrinterRepository;
import com.velrevik.foregroundprinter.application.service.PrinterConfiguration;
import com.velrevik.foregroundprinter.application.service.template.TemplateRepository;
import com.velrevik.labelprinter.LabelTask;
import com.velrevik.printer.core.PrintServiceApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class LabelModule_ProvideLabelPrinterRepositoryFactory implements Factory<LabelPrinterRepository> {
  private final LabelModule module;

  private final Provider<PrintServiceApi> printServiceApiProvider;

  private final Provider<TemplateRepository> templateRepositoryProvider;

  /**
   * Same MutableSharedFlow<LabelTask> type that the label listener receives; which instance
   * arrives depends on the binding that supplies this Provider.
   */
  private final Provider<MutableSharedFlow<LabelTask>> channelProvider;

  /**
   * The repository gets the writable state-flow type, so if the same instance is updated
   * elsewhere, the repository sees the latest configuration value.
   */
  private final Provider<MutableStateFlow<PrinterConfiguration>> settingsConfigurationProvider;

  public LabelModule_ProvideLabelPrinterRepositoryFactory(LabelModule module,
      Provider<PrintServiceApi> printServiceApiProvider,
      Provider<TemplateRepository> templateRepositoryProvider,
      Provider<MutableSharedFlow<LabelTask>> channelProvider,
      Provider<MutableStateFlow<PrinterConfiguration>> settingsConfigurationProvider) {
    this.module = module;
    this.printServiceApiProvider = printServiceApiProvider;
    this.templateRepositoryProvider = templateRepositoryProvider;
    this.channelProvider = channelProvider;
    this.settingsConfigurationProvider = settingsConfigurationProvider;
  }

  @Override
  public LabelPrinterRepository get() {
    // Arguments resolve left to right, the print service first and the configuration flow last.
    return provideLabelPrinterRepository(module, printServiceApiProvider.get(), templateRepositoryProvider.get(), channelProvider.get(), settingsConfigurationProvider.get());
  }

  public static LabelModule_ProvideLabelPrinterRepositoryFactory create(LabelModule module,
      Provider<PrintServiceApi> printServiceApiProvider,
      Provider<TemplateRepository> templateRepositoryProvider,
      Provider<MutableSharedFlow<LabelTask>> channelProvider,
      Provider<MutableStateFlow<PrinterConfiguration>> settingsConfigurationProvider) {
    return new LabelModule_ProvideLabelPrinterRepositoryFactory(module, printServiceApiProvider, templateRepositoryProvider, channelProvider, settingsConfigurationProvider);
  }

  public static LabelPrinterRepository provideLabelPrinterRepository(LabelModule instance,
      PrintServiceApi printServiceApi, TemplateRepository templateRepository,
      MutableSharedFlow<LabelTask> channel,
      MutableStateFlow<PrinterConfiguration> settingsConfiguration) {
    return Preconditions.checkNotNullFromProvides(instance.provideLabelPrinterRepository(printServiceApi, templateRepository, channel, settingsConfiguration));
  }
}
