/*
 * Dagger members injection for HttpLoggingProvider. It keeps one Provider per field, and
 * injectMembers asks each one for a value and stores it straight into the instance's field.
 * HttpLoggingAppender later reads both fields through its httpLoggingProvider, so they must be set
 * before the appender's token check can run.
 */
package com.velrevik.foregroundprinter.util.logging;

import com.velrevik.infrastructure.AppInstanceIdProvider;
import com.velrevik.infrastructure.api.ConnectionProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the two fields of a provider built with its plain constructor; the component calls the
 * static inject methods directly.
 */
public final class HttpLoggingProvider_MembersInjector implements MembersInjector<HttpLoggingProvider> {
  /**
   * Held as providers rather than values, so nothing is fetched until injectMembers runs.
   */
  private final Provider<AppInstanceIdProvider> appInstanceIdProviderProvider;

  private final Provider<ConnectionProvider> connectionProviderProvider;

  public HttpLoggingProvider_MembersInjector(
      Provider<AppInstanceIdProvider> appInstanceIdProviderProvider,
      Provider<ConnectionProvider> connectionProviderProvider) {
    this.appInstanceIdProviderProvider = appInstanceIdProviderProvider;
    this.connectionProviderProvider = connectionProviderProvider;
  }

  public static MembersInjector<HttpLoggingProvider> create(
      Provider<AppInstanceIdProvider> appInstanceIdProviderProvider,
      Provider<ConnectionProvider> connectionProviderProvider) {
    return new HttpLoggingProvider_MembersInjector(appInstanceIdProviderProvider, connectionProviderProvider);
  }

  @Override
  public void injectMembers(HttpLoggingProvider instance) {
    // The id provider is set before the connection provider, and neither setter checks for null,
    // so whatever a provider returns lands in the field as it is.
    injectAppInstanceIdProvider(instance, appInstanceIdProviderProvider.get());
    injectConnectionProvider(instance, connectionProviderProvider.get());
  }

  /**
   * Assigns the field directly, so it must be reachable from this package.
   */
  public static void injectAppInstanceIdProvider(HttpLoggingProvider instance,
      AppInstanceIdProvider appInstanceIdProvider) {
    instance.appInstanceIdProvider = appInstanceIdProvider;
  }

  public static void injectConnectionProvider(HttpLoggingProvider instance,
      ConnectionProvider connectionProvider) {
    instance.connectionProvider = connectionProvider;
  }
}
