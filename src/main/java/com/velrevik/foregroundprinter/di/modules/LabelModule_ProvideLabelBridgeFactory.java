/*
 * Supplies the MutableSharedFlow<LabelTask> that the label listener and label printer repository
 * factories take as their channel, by calling LabelModule.provideLabelBridge.
 */
package com.velrevik.foregroundprinter.di.modules;

import com.velrevik.labelprinter.LabelTask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.flow.MutableSharedFlow;

public final class LabelModule_ProvideLabelBridgeFactory implements Factory<MutableSharedFlow<LabelTask>> {
  private final LabelModule module;

  public LabelModule_ProvideLabelBridgeFactory(LabelModule module) {
    this.module = module;
  }

  @Override
  public MutableSharedFlow<LabelTask> get() {
    // Each get() makes a new module call, so the listener and the printer repository are joined by
    // this flow only if both resolve to the same instance.
    return provideLabelBridge(module);
  }

  public static LabelModule_ProvideLabelBridgeFactory create(LabelModule module) {
    return new LabelModule_ProvideLabelBridgeFactory(module);
  }

  public static MutableSharedFlow<LabelTask> provideLabelBridge(LabelModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideLabelBridge());
  }
}
