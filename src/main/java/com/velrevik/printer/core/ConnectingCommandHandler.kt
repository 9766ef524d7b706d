/*
 * Handles ServiceCommands while a driver connection attempt is in progress. It matches the
 * connected handler for every command except connect and print requests. A connect request only
 * shows a toast saying a connection is already under way. A real print command is kept in
 * service.printCommandBuffer instead of printed, while fake prints still run as coroutines on
 * service.printingContext.
 */
package com.velrevik.printer.core

import com.velrevik.printer.core.entity.ServiceCommand


import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ConnectingCommandHandler(
    private val service: PrintService,
    private val printContext: PrintContext
) : Function1<ServiceCommand, Unit> {

    override fun invoke(command: ServiceCommand) {
        if (command is ServiceCommand.FakePrintPictureCommand) {
            GlobalScope.launch(service.printingContext) {
                service.fakePrint(command)
            }
        } else if (command is ServiceCommand.UpdatePrinterIpCommand) {
            // Re-reads the PRINTER_IP preference into service.printerIp, with an empty string as
            // the default when the key is absent.
            service.printerIp = service.sharedPreferences.getString("PRINTER_IP", "").toString()
        } else if (command is ServiceCommand.ReconnectToDriverCommand) {
            service.reconnectToDriverCycle(printContext, ReconnectToDriverAction(service, printContext))
        } else if (command is ServiceCommand.PeriodicReconnectToDriverCommand) {
            service.reconnectToDriverCycle(printContext, PeriodicReconnectToDriverAction(service, printContext))
        } else if (command is ServiceCommand.UpdateBeltSizeCommand) {
            service.beltSize = service.getBeltSize()
        } else if (command is ServiceCommand.ChangeDriverCommand) {
            service.changeDriverAndConnect(printContext)
        } else if (command is ServiceCommand.StopServiceCommand) {
            // The startId carried by the command is passed through unchanged to stopService.
            service.stopService(command.startId)
        } else if (command is ServiceCommand.ConnectToDriverCommand) {
            service.postMessage("SHOW_TOAST_INFO", "Device is already trying to connect at the moment")
        } else if (command is ServiceCommand.PrintPictureCommand) {
            // Not connected yet: keep the sticker until printing is possible
            service.logger.info("Sticker: ${command.stickerId} was added to buffer")
            // The whole command object, including its stickerId, goes into the buffer.
            service.printCommandBuffer.addCommand(command)
        }
    }
}
