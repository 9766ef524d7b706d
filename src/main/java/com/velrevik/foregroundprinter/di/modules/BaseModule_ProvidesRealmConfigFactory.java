/*
 * Supplies a RealmConfiguration by calling BaseModule.providesRealmConfig with no inputs, making a
 * fresh call to the module on each get().
 */
package com.velrevik.foregroundprinter.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.realm.RealmConfiguration;

public final class BaseModule_ProvidesRealmConfigFactory implements Factory<RealmConfiguration> {
  private final BaseModule module;

  public BaseModule_ProvidesRealmConfigFactory(BaseModule module) {
    this.module = module;
  }

  @Override
  public RealmConfiguration get() {
    return providesRealmConfig(module);
  }

  public static BaseModule_ProvidesRealmConfigFactory create(BaseModule module) {
    return new BaseModule_ProvidesRealmConfigFactory(module);
  }

  /**
   * Static form for callers that already hold the module; it applies the same non-null check as
   * get().
   */
  public static RealmConfiguration providesRealmConfig(BaseModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesRealmConfig());
  }
}
