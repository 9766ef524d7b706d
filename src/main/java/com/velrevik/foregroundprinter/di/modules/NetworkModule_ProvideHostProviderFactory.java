/*
 * Supplies a HostProvider by passing a ConnectionProvider to NetworkModule.provideHostProvider.
 * The OkHttpClient factory in this package takes a HostProvider, which gives the type chain
 * SharedPreferences to ConnectionProvider to HostProvider to OkHttpClient.
 */
package com.velrevik.foregroundprinter.di.modules;

import com.velrevik.foregroundprinter.util.HostProvider;
import com.velrevik.infrastructure.api.ConnectionProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideHostProviderFactory implements Factory<HostProvider> {
  private final NetworkModule module;

  private final Provider<ConnectionProvider> connectionProvider;

  public NetworkModule_ProvideHostProviderFactory(NetworkModule module,
      Provider<ConnectionProvider> connectionProvider) {
    this.module = module;
    this.connectionProvider = connectionProvider;
  }

  @Override
  public HostProvider get() {
    // The connection provider is resolved on every call, so a failure there surfaces from get()
    // and the module method is not reached.
    return provideHostProvider(module, connectionProvider.get());
  }

  public static NetworkModule_ProvideHostProviderFactory create(NetworkModule module,
      Provider<ConnectionProvider> connectionProvider) {
    return new NetworkModule_ProvideHostProviderFactory(module, connectionProvider);
  }

  public static HostProvider provideHostProvider(NetworkModule instance,
      ConnectionProvider connectionProvider) {
    return Preconditions.checkNotNullFromProvides(instance.provideHostProvider(connectionProvider));
  }
}
