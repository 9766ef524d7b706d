/*
 * Maps each ServiceCommand to a PrintService operation while the printer driver is connected,
 * passing along the PrintContext given at construction. Real prints and fake prints are launched
 * as coroutines on service.printingContext, so invoke returns without waiting for them. The other
 * commands run synchronously on the caller's thread, and a command that matches no branch is
 * ignored.
 */
package com.velrevik.printer.core

import com.velrevik.printer.core.entity.ServiceCommand


import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ConnectedCommandHandler(
    private val service: PrintService,
    private val printContext: PrintContext
) : Function1<ServiceCommand, Unit> {

    override fun invoke(command: ServiceCommand) {
        if (command is ServiceCommand.FakePrintPictureCommand) {
            GlobalScope.launch(service.printingContext) {
                service.fakePrint(command)
            }
        } else if (command is ServiceCommand.UpdatePrinterIpCommand) {
            service.printerIp = service.sharedPreferences.getString("PRINTER_IP", "").toString()
        } else if (command is ServiceCommand.ReconnectToDriverCommand) {
            // Both reconnect commands run the same cycle and differ only in the action object they
            // pass.
            service.reconnectToDriverCycle(printContext, ReconnectToDriverAction(service, printContext))
        } else if (command is ServiceCommand.PeriodicReconnectToDriverCommand) {
            service.reconnectToDriverCycle(printContext, PeriodicReconnectToDriverAction(service, printContext))
        } else if (command is ServiceCommand.UpdateBeltSizeCommand) {
            service.beltSize = service.getBeltSize()
        } else if (command is ServiceCommand.ChangeDriverCommand) {
            service.changeDriverAndConnect(printContext)
        } else if (command is ServiceCommand.StopServiceCommand) {
            service.stopService(command.startId)
        } else if (command is ServiceCommand.ConnectToDriverCommand) {
            // Here a connect request only informs the user and starts no new connection attempt.
            service.postMessage("SHOW_TOAST_INFO", "Device already connected")
        } else if (command is ServiceCommand.PrintPictureCommand) {
            // Unlike the connecting handler, a real print command goes straight to print with the
            // shared printContext.
            GlobalScope.launch(service.printingContext) {
                service.print(command, printContext)
            }
        }
    }
}
