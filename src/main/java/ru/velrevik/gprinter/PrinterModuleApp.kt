/*
 * Builds the Dagger printer component once the application starts and keeps it in a static
 * companion field for other code.
 */
package ru.velrevik.gprinter

import android.app.Application

import ru.velrevik.gprinter.di.DaggerPrinterComponent
import ru.velrevik.gprinter.di.PrinterComponent
import ru.velrevik.gprinter.di.modules.AppModule

open class PrinterModuleApp : Application() {

    companion object {
        /**
         * Reading this before onCreate has assigned it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var printerComponent: PrinterComponent
    }

    override fun onCreate() {
        super.onCreate()
        printerComponent = DaggerPrinterComponent
            .builder()
            .appModule(AppModule(this))
            .build()
    }
}
