/*
 * Supplies MainInteractor objects: get() reads a DeviceRegistrationRepository from the provider
 * and passes it to newInstance, which calls the constructor.
 */
package com.velrevik.foregroundprinter.application.ui.main;

import com.velrevik.foregroundprinter.application.service.DeviceRegistrationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainInteractor_Factory implements Factory<MainInteractor> {
  // Queried once per get(), so each MainInteractor receives the repository the provider returns at
  // that time.
  private final Provider<DeviceRegistrationRepository> registrationServiceProvider;

  public MainInteractor_Factory(
      Provider<DeviceRegistrationRepository> registrationServiceProvider) {
    this.registrationServiceProvider = registrationServiceProvider;
  }

  @Override
  public MainInteractor get() {
    return newInstance(registrationServiceProvider.get());
  }

  public static MainInteractor_Factory create(
      Provider<DeviceRegistrationRepository> registrationServiceProvider) {
    return new MainInteractor_Factory(registrationServiceProvider);
  }

  public static MainInteractor newInstance(DeviceRegistrationRepository registrationService) {
    // Static entry that skips the provider, for code that already holds a repository.
    return new MainInteractor(registrationService);
  }
}
