/*
 * Builds an AppInstanceIdProvider for injection by asking a Provider for SharedPreferences and
 * passing them to BaseModule.provideAppInstanceIdProvider. Nothing is cached: every get() call
 * resolves the preferences and runs the module method again, so reuse of one id provider depends
 * on how this factory is scoped where it is wired.
 */
package com.velrevik.foregroundprinter.di.modules;

import android.content.SharedPreferences;

import com.velrevik.infrastructure.AppInstanceIdProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BaseModule_ProvideAppInstanceIdProviderFactory implements Factory<AppInstanceIdProvider> {
  private final BaseModule module;

  private final Provider<SharedPreferences> prefsProvider;

  public BaseModule_ProvideAppInstanceIdProviderFactory(BaseModule module,
                                                        Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AppInstanceIdProvider get() {
    return provideAppInstanceIdProvider(module, prefsProvider.get());
  }

  public static BaseModule_ProvideAppInstanceIdProviderFactory create(BaseModule module,
      Provider<SharedPreferences> prefsProvider) {
    return new BaseModule_ProvideAppInstanceIdProviderFactory(module, prefsProvider);
  }

  public static AppInstanceIdProvider provideAppInstanceIdProvider(BaseModule instance,
      SharedPreferences prefs) {
    // Rejects a null result from the module with a NullPointerException instead of letting it
    // reach injected code.
    return Preconditions.checkNotNullFromProvides(instance.provideAppInstanceIdProvider(prefs));
  }
}
