/*
 * Supplies the MutableStateFlow<NetworkState> that the interactor and network-state-observer
 * factories take through their Providers, by calling ForegroundModule.provideNetworkState.
 */
package com.velrevik.foregroundprinter.di.modules;

import com.velrevik.infrastructure.NetworkState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class ForegroundModule_ProvideNetworkStateFactory implements Factory<MutableStateFlow<NetworkState>> {
  private final ForegroundModule module;

  public ForegroundModule_ProvideNetworkStateFactory(ForegroundModule module) {
    this.module = module;
  }

  @Override
  public MutableStateFlow<NetworkState> get() {
    // Every call reaches the module again, so unless this binding is scoped each consumer may
    // receive a different flow, and a value set on one would not be seen through another.
    return provideNetworkState(module);
  }

  public static ForegroundModule_ProvideNetworkStateFactory create(ForegroundModule module) {
    return new ForegroundModule_ProvideNetworkStateFactory(module);
  }

  public static MutableStateFlow<NetworkState> provideNetworkState(ForegroundModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideNetworkState());
  }
}
