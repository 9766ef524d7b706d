/*
 * Builds a SignalrLabelService from a single ConnectionProvider. get() resolves that Provider
 * again on every call and passes the result to newInstance, which calls the constructor.
 */
package com.velrevik.foregroundprinter.application.service;

import com.velrevik.infrastructure.api.ConnectionProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SignalrLabelService_Factory implements Factory<SignalrLabelService> {
  private final Provider<ConnectionProvider> connectionProvider;

  public SignalrLabelService_Factory(Provider<ConnectionProvider> connectionProvider) {
    this.connectionProvider = connectionProvider;
  }

  @Override
  public SignalrLabelService get() {
    return newInstance(connectionProvider.get());
  }

  public static SignalrLabelService_Factory create(
      Provider<ConnectionProvider> connectionProvider) {
    return new SignalrLabelService_Factory(connectionProvider);
  }

  /**
   * Lets callers that already hold a ConnectionProvider build the service directly.
   */
  public static SignalrLabelService newInstance(ConnectionProvider connectionProvider) {
    return new SignalrLabelService(connectionProvider);
  }
}
