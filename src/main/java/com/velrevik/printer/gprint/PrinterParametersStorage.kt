/*
 * saveParameters writes the fields through apply(), so the write to disk is asynchronous. Reads in
 * the same process still see the new values at once.
 */
package com.velrevik.printer.gprint

import android.content.Context
import android.content.SharedPreferences
import com.velrevik.printer.gprint.io.PrinterParameters

/**
 * Loads and saves [PrinterParameters] in shared preferences.
 */
class PrinterParametersStorage(
        private val context: Context
) {

    /**
     * The private preferences file is opened on the first save or load.
     */
    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences(PRINTER_SETTINGS, Context.MODE_PRIVATE)
    }

    fun saveParameters(printerParameters: PrinterParameters) {
        preferences.edit()
                .putString(USB_NAME, printerParameters.usbDeviceName)
                .putString(BLUETOOTH_ADDRESS, printerParameters.bluetoothAddr)
                .putBoolean(BLUETOOTH_PAIRED, printerParameters.isPairedDevice)
                .putInt(PORT_TYPE, printerParameters.portType)
                .putBoolean(OPEN_STATE, printerParameters.isPortOpen)
                .apply()
    }

    /**
     * Each call returns a fresh object. Missing keys give no USB name, an empty address, a closed
     * port, Bluetooth port type and paired true, so checkPortParameters fails until an address has
     * been saved.
     */
    fun loadParameters(): PrinterParameters {
        return PrinterParameters().also {
            it.usbDeviceName = preferences.getString(USB_NAME, null)
            it.bluetoothAddr = preferences.getString(BLUETOOTH_ADDRESS, "")
            // A port saved as open is restored as open, and connectToDevice then skips opening it.
            it.setPortOpenState(preferences.getBoolean(OPEN_STATE, false))
            it.portType = preferences.getInt(PORT_TYPE, PrinterParameters.BLUETOOTH)
            it.isPairedDevice = preferences.getBoolean(BLUETOOTH_PAIRED, true)
        }
    }

    /**
     * These keys name the stored values, and renaming one makes earlier saves unreadable.
     */
    private companion object {
        const val PRINTER_SETTINGS = "printer_settings"
        const val BLUETOOTH_ADDRESS = "bluetooth_address"
        const val BLUETOOTH_PAIRED = "bluetooth_paired"
        const val OPEN_STATE = "open_state"
        const val PORT_TYPE = "port_type"
        const val USB_NAME = "usb_name"
    }
}
