/*
 * Builds SignalrLabelRepository objects from three Providers held in fields. On each call, get()
 * asks every Provider for a value and hands the three values to newInstance, which only calls the
 * constructor. create wraps the Providers in a new factory. Nothing is resolved until get() runs.
 */
package com.velrevik.foregroundprinter.application.service;

import com.velrevik.labelprinter.LabelTask;
import com.velrevik.labelprinter.TaskStatusStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableSharedFlow;

public final class SignalrLabelRepository_Factory implements Factory<SignalrLabelRepository> {
  private final Provider<TaskStatusStorage> taskStatusStorageProvider;

  private final Provider<SignalrLabelService> labelServiceProvider;

  private final Provider<MutableSharedFlow<LabelTask>> labelChannelProvider;

  public SignalrLabelRepository_Factory(Provider<TaskStatusStorage> taskStatusStorageProvider,
      Provider<SignalrLabelService> labelServiceProvider,
      Provider<MutableSharedFlow<LabelTask>> labelChannelProvider) {
    this.taskStatusStorageProvider = taskStatusStorageProvider;
    this.labelServiceProvider = labelServiceProvider;
    this.labelChannelProvider = labelChannelProvider;
  }

  @Override
  public SignalrLabelRepository get() {
    // The arguments must follow newInstance's order: task status storage, then label service, then
    // the shared flow of label tasks.
    return newInstance(taskStatusStorageProvider.get(), labelServiceProvider.get(), labelChannelProvider.get());
  }

  public static SignalrLabelRepository_Factory create(
      Provider<TaskStatusStorage> taskStatusStorageProvider,
      Provider<SignalrLabelService> labelServiceProvider,
      Provider<MutableSharedFlow<LabelTask>> labelChannelProvider) {
    return new SignalrLabelRepository_Factory(taskStatusStorageProvider, labelServiceProvider, labelChannelProvider);
  }

  /**
   * Lets callers that already hold the three values build a repository without any Providers.
   */
  public static SignalrLabelRepository newInstance(TaskStatusStorage taskStatusStorage,
      SignalrLabelService labelService, MutableSharedFlow<LabelTask> labelChannel) {
    return new SignalrLabelRepository(taskStatusStorage, labelService, labelChannel);
  }
}
