/*
 * Supplies the Retrofit instance whose type TemplateModule_ProvideTemplateServiceFactory needs,
 * combining an OkHttpClient and a ConnectionProvider through NetworkModule.providesRetrofit. Its
 * inputs sit at the end of the network type chain. A single get() can therefore require a
 * ConnectionProvider, a HostProvider and a client to be built first, unless the providers passed
 * in return existing instances.
 */
package com.velrevik.foregroundprinter.di.modules;

import com.velrevik.infrastructure.api.ConnectionProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvidesRetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<ConnectionProvider> connectionProvider;

  public NetworkModule_ProvidesRetrofitFactory(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<ConnectionProvider> connectionProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.connectionProvider = connectionProvider;
  }

  @Override
  public Retrofit get() {
    // Java evaluates arguments left to right, so the client is obtained before the connection
    // provider; if obtaining the client throws, the connection provider is never requested.
    return providesRetrofit(module, okHttpClientProvider.get(), connectionProvider.get());
  }

  public static NetworkModule_ProvidesRetrofitFactory create(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<ConnectionProvider> connectionProvider) {
    return new NetworkModule_ProvidesRetrofitFactory(module, okHttpClientProvider, connectionProvider);
  }

  public static Retrofit providesRetrofit(NetworkModule instance, OkHttpClient okHttpClient,
      ConnectionProvider connectionProvider) {
    return Preconditions.checkNotNullFromProvides(instance.providesRetrofit(okHttpClient, connectionProvider));
  }
}
