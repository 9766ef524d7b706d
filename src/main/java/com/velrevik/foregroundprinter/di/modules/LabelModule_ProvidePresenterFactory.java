/*
 * Builds the Dashboard.Presenter by passing a Dashboard.Interactor to
 * LabelModule.providePresenter. Each get() resolves the interactor afresh, so without scoping
 * every presenter reruns LabelModule_ProvideDashboardInteractorFactory and its four repository
 * lookups.
 */
package com.velrevik.foregroundprinter.di.modules;

import com.velrevik.foregroundprinter.application.ui.dashboard.Dashboard;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LabelModule_ProvidePresenterFactory implements Factory<Dashboard.Presenter> {
  private final LabelModule module;

  private final Provider<Dashboard.Interactor> interactorProvider;

  public LabelModule_ProvidePresenterFactory(LabelModule module,
      Provider<Dashboard.Interactor> interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public Dashboard.Presenter get() {
    return providePresenter(module, interactorProvider.get());
  }

  public static LabelModule_ProvidePresenterFactory create(LabelModule module,
      Provider<Dashboard.Interactor> interactorProvider) {
    return new LabelModule_ProvidePresenterFactory(module, interactorProvider);
  }

  public static Dashboard.Presenter providePresenter(LabelModule instance, Dashboard.Interactor interactor) {
    // A null presenter from the module fails with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providePresenter(interactor));
  }
}
