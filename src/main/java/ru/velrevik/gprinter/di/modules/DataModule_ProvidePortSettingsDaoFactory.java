/*
 * Supplies a PortSettingsDao by asking the DataModule to build one from a PortSettingsDatabase.
 * get() calls provideInstance(), which pulls the database from its provider at that moment and
 * passes it to proxyProvidePortSettingsDao(). That last step turns a null result into a
 * NullPointerException. Nothing is cached here, so each get() calls the module again.
 */
package ru.velrevik.gprinter.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.velrevik.gprinter.infrastructure.data.PortSettingsDao;
import ru.velrevik.gprinter.infrastructure.data.PortSettingsDatabase;

@SuppressWarnings("unchecked")
public final class DataModule_ProvidePortSettingsDaoFactory
        implements Factory<PortSettingsDao> {
    private final DataModule module;

    private final Provider<PortSettingsDatabase> databaseProvider;

    public DataModule_ProvidePortSettingsDaoFactory(
            DataModule module, Provider<PortSettingsDatabase> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public PortSettingsDao get() {
        return provideInstance(module, databaseProvider);
    }

    public static PortSettingsDao provideInstance(
            DataModule module, Provider<PortSettingsDatabase> databaseProvider) {
        // The database is fetched on each call, so whether DAOs share one depends on the provider
        // passed in; for example, a DoubleCheck wrapper gives one database for every DAO.
        return proxyProvidePortSettingsDao(module, databaseProvider.get());
    }

    public static DataModule_ProvidePortSettingsDaoFactory create(
            DataModule module, Provider<PortSettingsDatabase> databaseProvider) {
        return new DataModule_ProvidePortSettingsDaoFactory(module, databaseProvider);
    }

    public static PortSettingsDao proxyProvidePortSettingsDao(
            DataModule instance, PortSettingsDatabase database) {
        return Preconditions.checkNotNull(
                instance.providePortSettingsDao(database),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
