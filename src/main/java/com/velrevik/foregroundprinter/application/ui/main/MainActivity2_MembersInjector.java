/*
 * Sets the presenter field on an existing MainActivity2. injectMembers obtains a MainPresenter
 * from the stored provider and hands it to the static injectPresenter, which callers may also use
 * directly.
 */
package com.velrevik.foregroundprinter.application.ui.main;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainActivity2_MembersInjector implements MembersInjector<MainActivity2> {
  private final Provider<MainPresenter> presenterProvider;

  public MainActivity2_MembersInjector(Provider<MainPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MainActivity2> create(Provider<MainPresenter> presenterProvider) {
    return new MainActivity2_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MainActivity2 instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(MainActivity2 instance, MainPresenter presenter) {
    // This is a plain field write, so the field must be visible to this package, and it is
    // overwritten if injection runs twice.
    instance.presenter = presenter;
  }
}
