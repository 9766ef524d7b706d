/*
 * Supplies the MutableStateFlow of PrinterConfiguration that
 * TemplateModule.provideSettingConfiguration builds from SharedPreferences; the settings
 * repository factory in this package takes a flow of this type. The result is returned on every
 * get() without being kept, so two calls hand out the same flow only if the module method returns
 * the same object.
 */
package com.velrevik.foregroundprinter.di.modules;

import android.content.SharedPreferences;

import com.velrevik.foregroundprinter.application.service.PrinterConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class TemplateModule_ProvideSettingConfigurationFactory implements Factory<MutableStateFlow<PrinterConfiguration>> {
  private final TemplateModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public TemplateModule_ProvideSettingConfigurationFactory(TemplateModule module,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public MutableStateFlow<PrinterConfiguration> get() {
    return provideSettingConfiguration(module, sharedPreferencesProvider.get());
  }

  public static TemplateModule_ProvideSettingConfigurationFactory create(TemplateModule module,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new TemplateModule_ProvideSettingConfigurationFactory(module, sharedPreferencesProvider);
  }

  public static MutableStateFlow<PrinterConfiguration> provideSettingConfiguration(
      TemplateModule instance, SharedPreferences sharedPreferences) {
    // A null flow from the module method raises a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideSettingConfiguration(sharedPreferences));
  }
}
