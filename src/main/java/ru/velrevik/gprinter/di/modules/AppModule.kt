/*
 * Supplies the Application given to the module wherever the Dagger graph asks for a Context.
 */
package ru.velrevik.gprinter.di.modules

import android.app.Application
import android.content.Context

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class AppModule(private val app: Application) {

    @Provides
    @Singleton
    fun provideContext(): Context = app
}
