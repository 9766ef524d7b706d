/*
 * Action given to reconnectToDriverCycle for periodic reconnects; invoking it sets the state to
 * RECONNECTING.
 */
package com.velrevik.printer.core

internal class PeriodicReconnectToDriverAction(
    private val service: PrintService,
    private val printContext: PrintContext
) : () -> Unit {
    override fun invoke() {
        service.setState(PrintService.PrintServiceState.RECONNECTING, printContext)
    }
}
