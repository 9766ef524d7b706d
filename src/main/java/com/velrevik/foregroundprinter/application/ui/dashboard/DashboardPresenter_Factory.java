/*
 * Builds DashboardPresenter instances for Dagger by taking a Dashboard.Interactor from the held
 * provider and passing it to the presenter constructor. newInstance is the static path for callers
 * that already have an interactor.
 */
package com.velrevik.foregroundprinter.application.ui.dashboard;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DashboardPresenter_Factory implements Factory<DashboardPresenter> {
  private final Provider<Dashboard.Interactor> interactorProvider;

  public DashboardPresenter_Factory(Provider<Dashboard.Interactor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public DashboardPresenter get() {
    // A new presenter is constructed on each get(), and nothing is cached here.
    return newInstance(interactorProvider.get());
  }

  public static DashboardPresenter_Factory create(
      Provider<Dashboard.Interactor> interactorProvider) {
    return new DashboardPresenter_Factory(interactorProvider);
  }

  public static DashboardPresenter newInstance(Dashboard.Interactor interactor) {
    return new DashboardPresenter(interactor);
  }
}
