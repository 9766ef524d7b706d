package com.velrevik.printer.gprint.callback

/**
 * Told by ConnectionHelper's discovery receiver when a printer turns up.
 */
interface BluetoothDeviceCallback {
    /**
     * address is the MAC address of a found device whose name passes GPrintDriver.isGpPrinter.
     */
    fun onDeviceReady(address: String)

    fun onNoDeviceFound()
}
