/*
 * Supplies the TaskStatusStorage by calling LabelModule.provideTaskStatusStorage with no inputs;
 * the label listener factory takes this type as its first dependency.
 */
package com.velrevik.foregroundprinter.di.modules;

import com.velrevik.labelprinter.TaskStatusStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LabelModule_ProvideTaskStatusStorageFactory implements Factory<TaskStatusStorage> {
  private final LabelModule module;

  public LabelModule_ProvideTaskStatusStorageFactory(LabelModule module) {
    this.module = module;
  }

  @Override
  public TaskStatusStorage get() {
    return provideTaskStatusStorage(module);
  }

  public static LabelModule_ProvideTaskStatusStorageFactory create(LabelModule module) {
    return new LabelModule_ProvideTaskStatusStorageFactory(module);
  }

  /**
   * Static form of get(); a null storage from the module raises NullPointerException.
   */
  public static TaskStatusStorage provideTaskStatusStorage(LabelModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideTaskStatusStorage());
  }
}
