/*
 * Callback that, when invoked, puts the service into RECONNECTING with the stored print context,
 * the same action the command handlers pass to reconnectToDriverCycle.
 */
package com.velrevik.printer.core

import com.velrevik.printer.core.PrintService.PrintServiceState.RECONNECTING

class PrintingPeriodicReconnect(private val service: PrintService, private val printContext: PrintContext) : () -> Unit {
    override fun invoke() {
        service.setState(RECONNECTING, printContext)
    }
}
