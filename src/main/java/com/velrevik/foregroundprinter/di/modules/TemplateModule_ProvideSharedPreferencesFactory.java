/*
 * A Dagger factory that turns a Context into the SharedPreferences that TemplateModule builds.
 * get() pulls the Context from its provider and passes it with the module to the static
 * provideSharedPreferences, which throws if the module returns null.
 */
package com.velrevik.foregroundprinter.di.modules;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the "SettingsPrefs" qualified SharedPreferences. Each get() asks the Context provider
 * and the module again; Android hands back the same instance per file name.
 */
public final class TemplateModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final TemplateModule module;

  private final Provider<Context> contextProvider;

  public TemplateModule_ProvideSharedPreferencesFactory(TemplateModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // The Context provider is read on every call, so whether the same Context comes back depends
    // on how that provider is scoped.
    return provideSharedPreferences(module, contextProvider.get());
  }

  /**
   * create only wraps the constructor: it stores the module and the provider and calls neither.
   */
  public static TemplateModule_ProvideSharedPreferencesFactory create(TemplateModule module,
      Provider<Context> contextProvider) {
    return new TemplateModule_ProvideSharedPreferencesFactory(module, contextProvider);
  }

  /**
   * Being static, this can be called with a module and a Context directly, without a factory
   * instance.
   */
  public static SharedPreferences provideSharedPreferences(TemplateModule instance,
      Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideSharedPreferences(context));
  }
}
