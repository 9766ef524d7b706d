/*
 * Produces SettingsPresenter objects by taking a SettingsScreen.Interactor from the stored
 * provider on each get() and passing it to the constructor through the static newInstance.
 */
package com.velrevik.foregroundprinter.application.ui.settings;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SettingsPresenter_Factory implements Factory<SettingsPresenter> {
  private final Provider<SettingsScreen.Interactor> interactorProvider;

  public SettingsPresenter_Factory(Provider<SettingsScreen.Interactor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public SettingsPresenter get() {
    return newInstance(interactorProvider.get());
  }

  public static SettingsPresenter_Factory create(
      Provider<SettingsScreen.Interactor> interactorProvider) {
    return new SettingsPresenter_Factory(interactorProvider);
  }

  public static SettingsPresenter newInstance(SettingsScreen.Interactor interactor) {
    // Usable without a factory instance when the interactor is already at hand; each call builds a
    // new presenter.
    return new SettingsPresenter(interactor);
  }
}
