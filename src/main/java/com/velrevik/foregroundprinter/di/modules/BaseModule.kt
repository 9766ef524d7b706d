/*
 * Provides the "db" preferences file, an instance id provider built over it, and the Realm
 * configuration shared by template storage.
 */
package com.velrevik.foregroundprinter.di.modules

import android.content.Context
import android.content.SharedPreferences

import com.velrevik.infrastructure.AppInstanceIdProvider
import com.velrevik.infrastructure.AppInstanceIdProviderImpl

import dagger.Module
import dagger.Provides

import io.realm.RealmConfiguration

import javax.inject.Singleton

@Module
class BaseModule {

    /**
     * Unscoped, so each request calls getSharedPreferences again; Android returns the same object
     * for the same file name within a process.
     */
    @Provides
    fun providePrefs(context: Context): SharedPreferences = context.getSharedPreferences("db", Context.MODE_PRIVATE)

    @Singleton
    @Provides
    fun provideAppInstanceIdProvider(prefs: SharedPreferences): AppInstanceIdProvider {
        return AppInstanceIdProviderImpl(prefs)
    }

    @Singleton
    @Provides
    fun providesRealmConfig(): RealmConfiguration {
        // Schema version 2 is checked against the database on open, and assetFile makes Realm copy
        // the bundled default.realm as the initial data when no database file exists yet.
        return RealmConfiguration.Builder()
            .schemaVersion(realmVersion)
            .assetFile("default.realm")
            .build()
    }

    companion object {
        private const val realmVersion = 2L
    }
}
