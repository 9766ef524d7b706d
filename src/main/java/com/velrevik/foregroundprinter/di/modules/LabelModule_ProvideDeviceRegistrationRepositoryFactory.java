/*
 * Builds the DeviceRegistrationRepository from a ConnectionProvider and an AuthenticationService
 * by delegating to LabelModule.provideDeviceRegistrationRepository. get() resolves both on each
 * call, the connection first, and caches nothing. Among these classes, the ForegroundInteractor
 * and Dashboard.Interactor factories take the repository as an input.
 */
package com.velrevik.foregroundprinter.di.modules;

import com.velrevik.foregroundprinter.application.service.DeviceRegistrationRepository;
import com.velrevik.infrastructure.api.AuthenticationService;
import com.velrevik.infrastructure.api.ConnectionProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LabelModule_ProvideDeviceRegistrationRepositoryFactory implements Factory<DeviceRegistrationRepository> {
  private final LabelModule module;

  /**
   * This field is the Provider wrapper; calling get() on it yields the ConnectionProvider object
   * that is passed to the module.
   */
  private final Provider<ConnectionProvider> connectionProvider;

  private final Provider<AuthenticationService> authenticationServiceProvider;

  public LabelModule_ProvideDeviceRegistrationRepositoryFactory(LabelModule module,
      Provider<ConnectionProvider> connectionProvider,
      Provider<AuthenticationService> authenticationServiceProvider) {
    this.module = module;
    this.connectionProvider = connectionProvider;
    this.authenticationServiceProvider = authenticationServiceProvider;
  }

  @Override
  public DeviceRegistrationRepository get() {
    // The two values are resolved in argument order, so a failure in the connection provider stops
    // the call before authentication is resolved.
    return provideDeviceRegistrationRepository(module, connectionProvider.get(), authenticationServiceProvider.get());
  }

  public static LabelModule_ProvideDeviceRegistrationRepositoryFactory create(
      LabelModule module, Provider<ConnectionProvider> connectionProvider,
      Provider<AuthenticationService> authenticationServiceProvider) {
    return new LabelModule_ProvideDeviceRegistrationRepositoryFactory(module, connectionProvider, authenticationServiceProvider);
  }

  public static DeviceRegistrationRepository provideDeviceRegistrationRepository(LabelModule instance,
      ConnectionProvider connection, AuthenticationService authenticationService) {
    // Throws NullPointerException here if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideDeviceRegistrationRepository(connection, authenticationService));
  }
}
