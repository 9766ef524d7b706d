/*
 * Wires port-settings persistence: one Room database per component, from which a DAO and then a
 * repository implementation are derived on each injection.
 */
package ru.velrevik.gprinter.di.modules

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import ru.velrevik.gprinter.domain.connection.PortSettingsRepository
import ru.velrevik.gprinter.infrastructure.data.PortSettingsDao
import ru.velrevik.gprinter.infrastructure.data.PortSettingsDatabase
import ru.velrevik.gprinter.infrastructure.data.PortSettingsRepositoryImpl

@Module
class DataModule {

    @Provides
    @Singleton
    fun providePortSettingsDatabase(context: Context): PortSettingsDatabase {
        // The name "port-settings-db" is the on-disk file, so changing it leaves previously stored
        // settings behind in the old file.
        return Room.databaseBuilder(context, PortSettingsDatabase::class.java, "port-settings-db").build()
    }

    /**
     * Unscoped, but every DAO comes from the single scoped database instance.
     */
    @Provides
    fun providePortSettingsDao(database: PortSettingsDatabase): PortSettingsDao {
        return database.dao()
    }

    /**
     * A new repository is built per injection, each wrapping a DAO of that same database.
     */
    @Provides
    fun providePortSettingsRepository(dao: PortSettingsDao): PortSettingsRepository {
        return PortSettingsRepositoryImpl(dao)
    }
}
