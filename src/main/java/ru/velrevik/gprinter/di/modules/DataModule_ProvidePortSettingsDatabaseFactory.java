/*
 * Supplies a PortSettingsDatabase by handing the current Context to the DataModule's
 * providePortSettingsDatabase(). get() goes through provideInstance(), which reads the context
 * provider each time and delegates to the proxy method. There, a null database from the module
 * becomes a NullPointerException with a fixed message. Nothing is memoised, so every get() asks
 * the module to build the database again unless the caller wraps this factory in a caching
 * provider.
 */
package ru.velrevik.gprinter.di.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.velrevik.gprinter.infrastructure.data.PortSettingsDatabase;

@SuppressWarnings("unchecked")
public final class DataModule_ProvidePortSettingsDatabaseFactory
        implements Factory<PortSettingsDatabase> {
    private final DataModule module;

    private final Provider<Context> contextProvider;

    public DataModule_ProvidePortSettingsDatabaseFactory(
            DataModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public PortSettingsDatabase get() {
        return provideInstance(module, contextProvider);
    }

    public static PortSettingsDatabase provideInstance(
            DataModule module, Provider<Context> contextProvider) {
        return proxyProvidePortSettingsDatabase(module, contextProvider.get());
    }

    public static DataModule_ProvidePortSettingsDatabaseFactory create(
            DataModule module, Provider<Context> contextProvider) {
        return new DataModule_ProvidePortSettingsDatabaseFactory(module, contextProvider);
    }

    public static PortSettingsDatabase proxyProvidePortSettingsDatabase(
            DataModule instance, Context context) {
        return Preconditions.checkNotNull(
                instance.providePortSettingsDatabase(context),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
