/*
 * Injects a SettingsScreen.Presenter into an already constructed SettingsFragment. The provider
 * passed to the constructor or to create is kept and queried once per injectMembers call. The
 * value then goes through injectPresenter to the fragment's presenter field.
 */
package com.velrevik.foregroundprinter.application.ui.settings;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<SettingsScreen.Presenter> presenterProvider;

  public SettingsFragment_MembersInjector(Provider<SettingsScreen.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SettingsFragment> create(
      Provider<SettingsScreen.Presenter> presenterProvider) {
    return new SettingsFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(SettingsFragment instance,
      SettingsScreen.Presenter presenter) {
    // Direct assignment with no null check, so a null presenter is stored as is.
    instance.presenter = presenter;
  }
}
