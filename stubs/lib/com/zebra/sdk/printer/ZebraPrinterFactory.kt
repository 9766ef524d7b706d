// Replacement for the Zebra Link-OS SDK's ZebraPrinterFactory (com.zebra.sdk.printer), which no
// registry serves: gives the ZPL printer on a connection.
package com.zebra.sdk.printer

import com.zebra.sdk.comm.Connection

object ZebraPrinterFactory {
    fun getInstance(connection: Connection): ZebraPrinter = ZebraPrinter(connection)
}
