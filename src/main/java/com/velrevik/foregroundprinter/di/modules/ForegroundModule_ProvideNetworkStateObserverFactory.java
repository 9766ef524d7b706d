/*
 * Builds a NetworkStateObserver from a Context and the mutable network-state flow by delegating to
 * ForegroundModule.provideNetworkStateObserver. get() resolves both inputs, the context first, on
 * each call. The observer is given the same flow type that the ForegroundInteractor factory
 * consumes, and this links the two only when both resolve to one shared instance.
 */
package com.velrevik.foregroundprinter.di.modules;

import android.content.Context;

import com.velrevik.infrastructure.NetworkState;
import com.velrevik.infrastructure.NetworkStateObserver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class ForegroundModule_ProvideNetworkStateObserverFactory implements Factory<NetworkStateObserver> {
  private final ForegroundModule module;

  private final Provider<Context> contextProvider;

  /**
   * Same binding as the output of ForegroundModule_ProvideNetworkStateFactory; this class does not
   * cache what the provider returns.
   */
  private final Provider<MutableStateFlow<NetworkState>> networkStateProvider;

  public ForegroundModule_ProvideNetworkStateObserverFactory(ForegroundModule module,
      Provider<Context> contextProvider,
      Provider<MutableStateFlow<NetworkState>> networkStateProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.networkStateProvider = networkStateProvider;
  }

  @Override
  public NetworkStateObserver get() {
    return provideNetworkStateObserver(module, contextProvider.get(), networkStateProvider.get());
  }

  public static ForegroundModule_ProvideNetworkStateObserverFactory create(ForegroundModule module,
      Provider<Context> contextProvider,
      Provider<MutableStateFlow<NetworkState>> networkStateProvider) {
    return new ForegroundModule_ProvideNetworkStateObserverFactory(module, contextProvider, networkStateProvider);
  }

  public static NetworkStateObserver provideNetworkStateObserver(ForegroundModule instance,
      Context context, MutableStateFlow<NetworkState> networkState) {
    // The module must return a non-null observer, or this throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideNetworkStateObserver(context, networkState));
  }
}
