/*
 * Supplies the ConnectionProvider that the host, authentication and Retrofit factories in this
 * package take as input, built by NetworkModule.provideConnectionProvider from a SharedPreferences
 * instance. The preferences are looked up from their provider on each get() call, never in the
 * constructor, and the result is not kept.
 */
package com.velrevik.foregroundprinter.di.modules;

import android.content.SharedPreferences;

import com.velrevik.infrastructure.api.ConnectionProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideConnectionProviderFactory implements Factory<ConnectionProvider> {
  private final NetworkModule module;

  private final Provider<SharedPreferences> prefsProvider;

  public NetworkModule_ProvideConnectionProviderFactory(NetworkModule module,
      Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ConnectionProvider get() {
    return provideConnectionProvider(module, prefsProvider.get());
  }

  public static NetworkModule_ProvideConnectionProviderFactory create(NetworkModule module,
      Provider<SharedPreferences> prefsProvider) {
    return new NetworkModule_ProvideConnectionProviderFactory(module, prefsProvider);
  }

  public static ConnectionProvider provideConnectionProvider(NetworkModule instance,
      SharedPreferences prefs) {
    // A null result from the module method becomes a NullPointerException here rather than flowing
    // into the factories that depend on it.
    return Preconditions.checkNotNullFromProvides(instance.provideConnectionProvider(prefs));
  }
}
