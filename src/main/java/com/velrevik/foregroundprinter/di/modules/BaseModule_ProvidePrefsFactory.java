/*
 * Supplies SharedPreferences by resolving a Context and passing it to BaseModule.providePrefs,
 * repeating both steps on each get() call, so no preferences object is held here. Among these
 * classes, BaseModule_ProvideAppInstanceIdProviderFactory is the one that takes this type through
 * its Provider<SharedPreferences>.
 */
package com.velrevik.foregroundprinter.di.modules;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BaseModule_ProvidePrefsFactory implements Factory<SharedPreferences> {
  private final BaseModule module;

  private final Provider<Context> contextProvider;

  public BaseModule_ProvidePrefsFactory(BaseModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return providePrefs(module, contextProvider.get());
  }

  public static BaseModule_ProvidePrefsFactory create(BaseModule module,
      Provider<Context> contextProvider) {
    return new BaseModule_ProvidePrefsFactory(module, contextProvider);
  }

  public static SharedPreferences providePrefs(BaseModule instance, Context context) {
    // A null from the module method fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providePrefs(context));
  }
}
