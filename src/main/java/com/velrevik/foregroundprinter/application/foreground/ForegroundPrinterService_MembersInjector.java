/*
 * Sets a ForegroundPrinterService's two dependencies after the service object already exists,
 * taking each one from its Provider and writing it straight into the service's fields.
 * injectMembers calls the two static setters, and either setter can also be called on its own to
 * set just one field.
 */
package com.velrevik.foregroundprinter.application.foreground;

import com.velrevik.infrastructure.NetworkStateObserver;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ForegroundPrinterService_MembersInjector implements MembersInjector<ForegroundPrinterService> {
  private final Provider<ForegroundInteractor> interactorProvider;

  private final Provider<NetworkStateObserver> networkStateObserverProvider;

  public ForegroundPrinterService_MembersInjector(
      Provider<ForegroundInteractor> interactorProvider,
      Provider<NetworkStateObserver> networkStateObserverProvider) {
    this.interactorProvider = interactorProvider;
    this.networkStateObserverProvider = networkStateObserverProvider;
  }

  public static MembersInjector<ForegroundPrinterService> create(
      Provider<ForegroundInteractor> interactorProvider,
      Provider<NetworkStateObserver> networkStateObserverProvider) {
    return new ForegroundPrinterService_MembersInjector(interactorProvider, networkStateObserverProvider);
  }

  @Override
  public void injectMembers(ForegroundPrinterService instance) {
    // The interactor is set before the network observer, and each Provider.get() runs once per
    // injectMembers call.
    injectInteractor(instance, interactorProvider.get());
    injectNetworkStateObserver(instance, networkStateObserverProvider.get());
  }

  public static void injectInteractor(ForegroundPrinterService instance,
      ForegroundInteractor interactor) {
    // Writes the field directly, so the service's field cannot be private.
    instance.interactor = interactor;
  }

  public static void injectNetworkStateObserver(ForegroundPrinterService instance,
      NetworkStateObserver networkStateObserver) {
    instance.networkStateObserver = networkStateObserver;
  }
}
