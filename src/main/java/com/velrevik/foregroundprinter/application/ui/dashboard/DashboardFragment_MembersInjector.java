/*
 * Fills the presenter field of a DashboardFragment that already exists, through Dagger's
 * MembersInjector contract. The provider kept from construction is asked for a presenter each time
 * injectMembers runs.
 */
package com.velrevik.foregroundprinter.application.ui.dashboard;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DashboardFragment_MembersInjector implements MembersInjector<DashboardFragment> {
  private final Provider<Dashboard.Presenter> presenterProvider;

  public DashboardFragment_MembersInjector(Provider<Dashboard.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<DashboardFragment> create(
      Provider<Dashboard.Presenter> presenterProvider) {
    return new DashboardFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(DashboardFragment instance) {
    // The provider is queried on every call, so each injected fragment receives whatever that
    // provider returns at that moment.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(DashboardFragment instance, Dashboard.Presenter presenter) {
    instance.presenter = presenter;
  }
}
