/*
 * Creates a MainPresenter on each get() by asking the held provider for a MainInteractor and
 * passing it to the constructor through newInstance.
 */
package com.velrevik.foregroundprinter.application.ui.main;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainPresenter_Factory implements Factory<MainPresenter> {
  private final Provider<MainInteractor> interactorProvider;

  public MainPresenter_Factory(Provider<MainInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public MainPresenter get() {
    return newInstance(interactorProvider.get());
  }

  // Wraps the provider without calling it, so no interactor is built until get() runs.
  public static MainPresenter_Factory create(Provider<MainInteractor> interactorProvider) {
    return new MainPresenter_Factory(interactorProvider);
  }

  public static MainPresenter newInstance(MainInteractor interactor) {
    return new MainPresenter(interactor);
  }
}
