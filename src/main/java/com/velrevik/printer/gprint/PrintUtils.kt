/*
 * Helpers for converting boxed byte arrays to primitive arrays and for deciding whether parameters
 * describe a usable Bluetooth port.
 */
package com.velrevik.printer.gprint

import com.velrevik.printer.gprint.io.PrinterParameters

object PrintUtils {
    private val EMPTY_BYTE_ARRAY = ByteArray(0)

    /**
     * Null gives null, and an empty array gives one shared empty array; otherwise each element is
     * copied.
     */
    fun toPrimitive(array: Array<Byte>?): ByteArray? {
        if (array == null) {
            return null
        } else if (array.isEmpty()) {
            return EMPTY_BYTE_ARRAY
        }
        val result = ByteArray(array.size)
        for (i in array.indices) {
            result[i] = array[i]
        }
        return result
    }

    /**
     * Only a Bluetooth port type with a non-empty address passes; connectToDevice opens a port
     * only then.
     */
    @JvmStatic
    fun checkPortParameters(param: PrinterParameters): Boolean {
        // Port type 4 is the Bluetooth connection
        if (param.portType == PrinterParameters.BLUETOOTH && param.bluetoothAddr != "") {
            return true
        }
        return false
    }
}
