/*
 * Action for on-demand reconnect cycles; invoking it sets the service state to RECONNECTING.
 */
package com.velrevik.printer.core

internal class ReconnectToDriverAction(
    private val service: PrintService,
    private val printContext: PrintContext
) : () -> Unit {
    override fun invoke() {
        service.setState(PrintService.PrintServiceState.RECONNECTING, printContext)
    }
}
