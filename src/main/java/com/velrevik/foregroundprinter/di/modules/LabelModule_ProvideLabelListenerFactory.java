/*
 * Builds a LabelListener from a TaskStatusStorage, a SignalrLabelService and the LabelTask shared
 * flow, passing them to LabelModule.provideLabelListener. get() resolves the three in that order
 * on each call and caches nothing. The flow has the same type that
 * LabelModule_ProvideLabelPrinterRepositoryFactory takes as its channel, and the storage is what
 * LabelModule_ProvideTaskStatusStorageFactory supplies. How those bindings are scoped decides
 * whether the listener shares these objects with their other consumers.
 */
package com.velrevik.foregroundprinter.di.modules;

import com.velrevik.foregroundprinter.application.service.SignalrLabelService;
import com.velrevik.labelprinter.LabelListener;
import com.velrevik.labelprinter.LabelTask;
import com.velrevik.labelprinter.TaskStatusStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableSharedFlow;

public final class LabelModule_ProvideLabelListenerFactory implements Factory<LabelListener> {
  private final LabelModule module;

  private final Provider<TaskStatusStorage> taskStatusStorageProvider;

  private final Provider<SignalrLabelService> labelServiceProvider;

  /**
   * The listener is handed the mutable flow type, an object that supports both emitting and
   * collecting tasks.
   */
  private final Provider<MutableSharedFlow<LabelTask>> labelChannelProvider;

  public LabelModule_ProvideLabelListenerFactory(LabelModule module,
      Provider<TaskStatusStorage> taskStatusStorageProvider,
      Provider<SignalrLabelService> labelServiceProvider,
      Provider<MutableSharedFlow<LabelTask>> labelChannelProvider) {
    this.module = module;
    this.taskStatusStorageProvider = taskStatusStorageProvider;
    this.labelServiceProvider = labelServiceProvider;
    this.labelChannelProvider = labelChannelProvider;
  }

  @Override
  public LabelListener get() {
    // A Provider that throws stops the call before later arguments are resolved or the module
    // runs.
    return provideLabelListener(module, taskStatusStorageProvider.get(), labelServiceProvider.get(), labelChannelProvider.get());
  }

  public static LabelModule_ProvideLabelListenerFactory create(LabelModule module,
      Provider<TaskStatusStorage> taskStatusStorageProvider,
      Provider<SignalrLabelService> labelServiceProvider,
      Provider<MutableSharedFlow<LabelTask>> labelChannelProvider) {
    return new LabelModule_ProvideLabelListenerFactory(module, taskStatusStorageProvider, labelServiceProvider, labelChannelProvider);
  }

  public static LabelListener provideLabelListener(LabelModule instance,
      TaskStatusStorage taskStatusStorage, SignalrLabelService labelService,
      MutableSharedFlow<LabelTask> labelChannel) {
    return Preconditions.checkNotNullFromProvides(instance.provideLabelListener(taskStatusStorage, labelService, labelChannel));
  }
}
