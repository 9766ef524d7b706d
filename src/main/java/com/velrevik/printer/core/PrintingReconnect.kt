/*
 * Callback that sets the service state to RECONNECTING with the stored print context each time it
 * is invoked.
 */
package com.velrevik.printer.core

import com.velrevik.printer.core.PrintService.PrintServiceState.RECONNECTING

class PrintingReconnect(private val service: PrintService, private val printContext: PrintContext) : () -> Unit {
    override fun invoke() {
        service.setState(RECONNECTING, printContext)
    }
}
