/*
 * Supplies the TemplateRepository that the Interactor factory needs, handing a TemplateService, a
 * Realm RealmConfiguration and an Android Context to TemplateModule.provideTemplateRepository.
 * TemplateService is the type that TemplateModule_ProvideTemplateServiceFactory supplies from
 * Retrofit, which ties this repository to the network chain. The Realm configuration and the
 * Context are taken as given. Nothing is built or cached until get() runs.
 */
package com.velrevik.foregroundprinter.di.modules;

import android.content.Context;

import com.velrevik.foregroundprinter.application.service.template.TemplateRepository;
import com.velrevik.foregroundprinter.application.service.template.TemplateService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.realm.RealmConfiguration;

import javax.inject.Provider;

public final class TemplateModule_ProvideTemplateRepositoryFactory implements Factory<TemplateRepository> {
  private final TemplateModule module;

  private final Provider<TemplateService> serviceProvider;

  private final Provider<RealmConfiguration> realmConfigurationProvider;

  private final Provider<Context> contextProvider;

  public TemplateModule_ProvideTemplateRepositoryFactory(TemplateModule module,
      Provider<TemplateService> serviceProvider,
      Provider<RealmConfiguration> realmConfigurationProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.serviceProvider = serviceProvider;
    this.realmConfigurationProvider = realmConfigurationProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public TemplateRepository get() {
    // The service, and with it any network objects it needs, is resolved before the Realm
    // configuration and the Context, following Java's left-to-right argument order.
    return provideTemplateRepository(module, serviceProvider.get(), realmConfigurationProvider.get(), contextProvider.get());
  }

  public static TemplateModule_ProvideTemplateRepositoryFactory create(TemplateModule module,
      Provider<TemplateService> serviceProvider,
      Provider<RealmConfiguration> realmConfigurationProvider, Provider<Context> contextProvider) {
    return new TemplateModule_ProvideTemplateRepositoryFactory(module, serviceProvider, realmConfigurationProvider, contextProvider);
  }

  public static TemplateRepository provideTemplateRepository(TemplateModule instance,
      TemplateService service, RealmConfiguration realmConfiguration, Context context) {
    // Rejects a null repository with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideTemplateRepository(service, realmConfiguration, context));
  }
}
