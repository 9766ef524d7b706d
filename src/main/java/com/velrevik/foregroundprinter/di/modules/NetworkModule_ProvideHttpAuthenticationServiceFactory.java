/*
 * Supplies the AuthenticationService by giving a ConnectionProvider to
 * NetworkModule.provideHttpAuthenticationService. It holds only the module and an unresolved
 * provider, and defers all construction to get().
 */
package com.velrevik.foregroundprinter.di.modules;

import com.velrevik.infrastructure.api.AuthenticationService;
import com.velrevik.infrastructure.api.ConnectionProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideHttpAuthenticationServiceFactory implements Factory<AuthenticationService> {
  private final NetworkModule module;

  private final Provider<ConnectionProvider> connectionProvider;

  /**
   * Storing the provider rather than its value keeps construction cheap and lets the graph be
   * wired before any ConnectionProvider can be built.
   */
  public NetworkModule_ProvideHttpAuthenticationServiceFactory(NetworkModule module,
      Provider<ConnectionProvider> connectionProvider) {
    this.module = module;
    this.connectionProvider = connectionProvider;
  }

  @Override
  public AuthenticationService get() {
    return provideHttpAuthenticationService(module, connectionProvider.get());
  }

  public static NetworkModule_ProvideHttpAuthenticationServiceFactory create(NetworkModule module,
      Provider<ConnectionProvider> connectionProvider) {
    return new NetworkModule_ProvideHttpAuthenticationServiceFactory(module, connectionProvider);
  }

  public static AuthenticationService provideHttpAuthenticationService(NetworkModule instance,
      ConnectionProvider connectionProvider) {
    // Rejects a null from the module method with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideHttpAuthenticationService(connectionProvider));
  }
}
