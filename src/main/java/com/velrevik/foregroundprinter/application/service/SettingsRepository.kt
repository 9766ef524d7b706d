/*
 * Persists printer settings in SharedPreferences and either pushes the change into a shared
 * MutableStateFlow of PrinterConfiguration or notifies the print service through informService.
 * Driver and IP changes go to the service, while gap, size and default-size changes update the
 * flow. Most setters first compare with the stored value, so an unchanged value writes nothing and
 * triggers nothing. Defaults for sizes and the default-size flag come from the extensions in
 * SettingsRepositoryKt.
 */
package com.velrevik.foregroundprinter.application.service

import android.content.SharedPreferences
import com.velrevik.printer.core.PrintServiceApi
import com.velrevik.printer.core.settings.PrinterType
import kotlinx.coroutines.flow.MutableStateFlow

class SettingsRepository(val sharedPreferences: SharedPreferences, private val printServiceApi: PrintServiceApi, val settingsConfiguration: MutableStateFlow<PrinterConfiguration>) {

    fun setPrinterDriver(printer: String) {
        // With nothing stored, choosing GPrint matches the default, so nothing is written and the
        // service is not told.
        if (sharedPreferences.getString("CHOSEN_PRINTER", PrinterType.GPrint.printerName) != printer) {
            sharedPreferences.edit().putString("CHOSEN_PRINTER", printer).apply()
            printServiceApi.informService("ACTION_CHANGE_DRIVER")
        }
    }

    fun updateIP(newIp: String) {
        if (sharedPreferences.getString("PRINTER_IP", "") != newIp) {
            sharedPreferences.edit().putString("PRINTER_IP", newIp).apply()
            printServiceApi.informService("ACTION_UPDATE_PRINTER_IP")
        }
    }

    fun updateGapSize(gapSize: Int) {
        if (sharedPreferences.getInt("BELT_GAP", 3) != gapSize) {
            sharedPreferences.edit().putInt("BELT_GAP", gapSize).apply()
            settingsConfiguration.value = settingsConfiguration.value.copy(gapSize = gapSize)
        }
    }

    val beltLength get() = sharedPreferences.getBeltLength()

    /**
     * Unlike updateGapSize, this writes and assigns on every call without comparing first.
     */
    fun updateBeltLength(size: Int) {
        sharedPreferences.edit().putInt("BELT_WIDTH", size).apply()
        settingsConfiguration.value = settingsConfiguration.value.copy(beltLength = size)
    }

    /**
     * This value is only set on the flow and never persisted, so it is not restored from
     * preferences.
     */
    fun updateFixedHeightConst(size: Int) {
        settingsConfiguration.value = settingsConfiguration.value.copy(fixedHeightConst = size)
    }

    val beltHeight
        get() = sharedPreferences.getBeltHeight()


    val gapSize get() = sharedPreferences.getGapSize()

    fun updateBeltHeight(size: Int) {
        sharedPreferences.edit().putInt("BELT_HEIGHT", size).apply()
        settingsConfiguration.value = settingsConfiguration.value.copy(beltHeight = size)
    }

    /**
     * The elvis fallback covers a stored null, which makes the result non-null.
     */
    val choosePrinter get() = sharedPreferences.getString("CHOSEN_PRINTER", PrinterType.GPrint.printerName) ?: PrinterType.GPrint.printerName

    fun useDefaultSizes(useDefault: Boolean) {
        if (sharedPreferences.getUseDefaultSizes() != useDefault) {
            sharedPreferences.edit().putBoolean(USE_DEFAULT_SIZE, useDefault).apply()
            settingsConfiguration.value = settingsConfiguration.value.copy(useDefault = useDefault)
        }
    }

    val useDefaultSize get() = sharedPreferences.getUseDefaultSizes()
    val ip get() = sharedPreferences.getString("PRINTER_IP", "1.1.1.1") ?: ""

    companion object {
        const val USE_DEFAULT_SIZE = "USE_DEFAULT_SIZE"
    }
}
