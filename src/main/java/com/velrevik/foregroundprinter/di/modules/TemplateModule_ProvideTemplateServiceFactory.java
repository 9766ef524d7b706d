/*
 * Supplies the TemplateService by passing a Retrofit instance to
 * TemplateModule.provideTemplateService. This links the TemplateModule chain to the Retrofit type
 * that NetworkModule_ProvidesRetrofitFactory supplies; the template repository factory takes the
 * result.
 */
package com.velrevik.foregroundprinter.di.modules;

import com.velrevik.foregroundprinter.application.service.template.TemplateService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class TemplateModule_ProvideTemplateServiceFactory implements Factory<TemplateService> {
  private final TemplateModule module;

  private final Provider<Retrofit> retrofitProvider;

  public TemplateModule_ProvideTemplateServiceFactory(TemplateModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TemplateService get() {
    // The Retrofit provider is called on every get(), so building one service can set off the
    // whole network chain unless that provider returns an existing instance.
    return provideTemplateService(module, retrofitProvider.get());
  }

  public static TemplateModule_ProvideTemplateServiceFactory create(TemplateModule module,
      Provider<Retrofit> retrofitProvider) {
    return new TemplateModule_ProvideTemplateServiceFactory(module, retrofitProvider);
  }

  public static TemplateService provideTemplateService(TemplateModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideTemplateService(retrofit));
  }
}
