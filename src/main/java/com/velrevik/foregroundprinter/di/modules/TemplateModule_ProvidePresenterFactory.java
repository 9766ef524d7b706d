/*
 * Supplies the settings screen's Presenter from an Interactor via TemplateModule.providePresenter,
 * making it the top of the TemplateModule chain. No state is kept, so each get() resolves an
 * Interactor from its provider and asks the module again.
 */
package com.velrevik.foregroundprinter.di.modules;

import com.velrevik.foregroundprinter.application.ui.settings.SettingsScreen;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TemplateModule_ProvidePresenterFactory implements Factory<SettingsScreen.Presenter> {
  private final TemplateModule module;

  private final Provider<SettingsScreen.Interactor> interactorProvider;

  public TemplateModule_ProvidePresenterFactory(TemplateModule module,
      Provider<SettingsScreen.Interactor> interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public SettingsScreen.Presenter get() {
    // Whether repeated calls share one Interactor depends only on what the provider given to the
    // constructor returns.
    return providePresenter(module, interactorProvider.get());
  }

  public static TemplateModule_ProvidePresenterFactory create(TemplateModule module,
      Provider<SettingsScreen.Interactor> interactorProvider) {
    return new TemplateModule_ProvidePresenterFactory(module, interactorProvider);
  }

  public static SettingsScreen.Presenter providePresenter(TemplateModule instance,
      SettingsScreen.Interactor interactor) {
    return Preconditions.checkNotNullFromProvides(instance.providePresenter(interactor));
  }
}
