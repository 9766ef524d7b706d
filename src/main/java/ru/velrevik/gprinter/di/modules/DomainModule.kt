/*
 * Supplies the main thread's Looper as a component-wide singleton.
 */
package ru.velrevik.gprinter.di.modules

import android.os.Looper
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class DomainModule {

    @Provides
    @Singleton
    fun provideLooper(): Looper = Looper.getMainLooper()

}
