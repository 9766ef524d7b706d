package ru.velrevik.gprinter.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.velrevik.gprinter.infrastructure.EventBus;

/**
 * Needs no other dependency. The component wraps it in DoubleCheck; the module hands back the
 * shared RxEventBus.BUS either way.
 */
public final class UtilsModule_ProvideEventBusFactory implements Factory<EventBus> {
  private final UtilsModule module;

  public UtilsModule_ProvideEventBusFactory(UtilsModule module) {
    this.module = module;
  }

  @Override
  public EventBus get() {
    return provideEventBus(module);
  }

  public static UtilsModule_ProvideEventBusFactory create(UtilsModule module) {
    return new UtilsModule_ProvideEventBusFactory(module);
  }

  public static EventBus provideEventBus(UtilsModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideEventBus());
  }
}
