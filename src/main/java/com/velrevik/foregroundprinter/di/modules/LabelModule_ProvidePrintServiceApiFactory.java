/*
 * Supplies the PrintServiceApi by resolving a Context and passing it to
 * LabelModule.providePrintServiceApi; among these classes, its result is the first dependency of
 * LabelModule_ProvideLabelPrinterRepositoryFactory.
 */
package com.velrevik.foregroundprinter.di.modules;

import android.content.Context;

import com.velrevik.printer.core.PrintServiceApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LabelModule_ProvidePrintServiceApiFactory implements Factory<PrintServiceApi> {
  private final LabelModule module;

  private final Provider<Context> contextProvider;

  public LabelModule_ProvidePrintServiceApiFactory(LabelModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public PrintServiceApi get() {
    // The Context is requested on every call and nothing is stored, so a single shared print
    // service must come from scoping where this factory is wired.
    return providePrintServiceApi(module, contextProvider.get());
  }

  public static LabelModule_ProvidePrintServiceApiFactory create(LabelModule module,
      Provider<Context> contextProvider) {
    return new LabelModule_ProvidePrintServiceApiFactory(module, contextProvider);
  }

  public static PrintServiceApi providePrintServiceApi(LabelModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.providePrintServiceApi(context));
  }
}
