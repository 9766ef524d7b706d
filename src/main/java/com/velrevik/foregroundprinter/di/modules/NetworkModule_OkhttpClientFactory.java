/*
 * Supplies an OkHttpClient by handing a SharedPreferences and a HostProvider to
 * NetworkModule.okhttpClient. The constructor only stores the two providers. Both inputs are
 * fetched only when get() runs, and nothing is cached here, so every get() resolves its arguments
 * again and calls the module method again.
 */
package com.velrevik.foregroundprinter.di.modules;

import android.content.SharedPreferences;

import com.velrevik.foregroundprinter.util.HostProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_OkhttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<HostProvider> hostProvider;

  public NetworkModule_OkhttpClientFactory(NetworkModule module,
      Provider<SharedPreferences> prefsProvider, Provider<HostProvider> hostProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
    this.hostProvider = hostProvider;
  }

  @Override
  public OkHttpClient get() {
    return okhttpClient(module, prefsProvider.get(), hostProvider.get());
  }

  public static NetworkModule_OkhttpClientFactory create(NetworkModule module,
      Provider<SharedPreferences> prefsProvider, Provider<HostProvider> hostProvider) {
    return new NetworkModule_OkhttpClientFactory(module, prefsProvider, hostProvider);
  }

  public static OkHttpClient okhttpClient(NetworkModule instance, SharedPreferences prefs,
      HostProvider hostProvider) {
    // Throws a NullPointerException instead of returning null if the module method yields null, so
    // consumers of the client can rely on a non-null value.
    return Preconditions.checkNotNullFromProvides(instance.okhttpClient(prefs, hostProvider));
  }
}
