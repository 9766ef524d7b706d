/*
 * Supplies a PortSettingsRepository that the DataModule builds from a PortSettingsDao. The chain
 * runs from get() to provideInstance(), which resolves the DAO from its provider, and then to
 * proxyProvidePortSettingsRepository(). That step calls the module and throws a
 * NullPointerException if it returns null.
 */
package ru.velrevik.gprinter.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.velrevik.gprinter.domain.connection.PortSettingsRepository;
import ru.velrevik.gprinter.infrastructure.data.PortSettingsDao;

@SuppressWarnings("unchecked")
public final class DataModule_ProvidePortSettingsRepositoryFactory
        implements Factory<PortSettingsRepository> {
    private final DataModule module;

    private final Provider<PortSettingsDao> daoProvider;

    public DataModule_ProvidePortSettingsRepositoryFactory(
            DataModule module, Provider<PortSettingsDao> daoProvider) {
        this.module = module;
        this.daoProvider = daoProvider;
    }

    @Override
    public PortSettingsRepository get() {
        return provideInstance(module, daoProvider);
    }

    public static PortSettingsRepository provideInstance(
            DataModule module, Provider<PortSettingsDao> daoProvider) {
        // The DAO provider is read on each call, so with an uncached DAO factory every repository
        // gets its own DAO, and each DAO gets its own database unless that provider is cached too.
        return proxyProvidePortSettingsRepository(module, daoProvider.get());
    }

    public static DataModule_ProvidePortSettingsRepositoryFactory create(
            DataModule module, Provider<PortSettingsDao> daoProvider) {
        return new DataModule_ProvidePortSettingsRepositoryFactory(module, daoProvider);
    }

    public static PortSettingsRepository proxyProvidePortSettingsRepository(
            DataModule instance, PortSettingsDao dao) {
        return Preconditions.checkNotNull(
                instance.providePortSettingsRepository(dao),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
