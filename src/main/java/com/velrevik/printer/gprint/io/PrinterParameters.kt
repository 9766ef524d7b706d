/*
 * Holds the port settings for a printer connection. GpDevice fills portType and bluetoothAddr when
 * opening, and isPortOpen changes only through setPortOpenState.
 */
package com.velrevik.printer.gprint.io

class PrinterParameters {
    companion object {
        public const val UNDEFINED = 5
        public const val BLUETOOTH = 4
    }


    /**
     * Stays UNDEFINED until openBluetoothPort sets BLUETOOTH.
     */
    public var portType = UNDEFINED

    public var usbDeviceName: String? = null

    public var bluetoothAddr: String? = null

    public var isPairedDevice = true

    public var isPortOpen: Boolean = false
        private set

    fun setPortOpenState(state: Boolean) {
        this.isPortOpen = state
    }
}
