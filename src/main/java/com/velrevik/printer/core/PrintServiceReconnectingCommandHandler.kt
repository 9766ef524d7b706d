/*
 * Dispatches ServiceCommands to the PrintService in the same way as the printing handler, with
 * three differences. ReconnectToDriverCommand calls reconnectToDriverCycle with no block,
 * PeriodicReconnectToDriverCommand does nothing, and ConnectToDriverCommand's toast says a
 * connection attempt is already underway. Fake prints still run on a GlobalScope coroutine in
 * printingContext. PrintPictureCommand is still queued in printCommandBuffer rather than rejected,
 * and unmatched commands fall through else and are dropped.
 */
package com.velrevik.printer.core

import com.velrevik.printer.core.entity.ServiceCommand
import com.velrevik.printer.core.entity.ServiceCommand.ChangeDriverCommand
import com.velrevik.printer.core.entity.ServiceCommand.ConnectToDriverCommand
import com.velrevik.printer.core.entity.ServiceCommand.FakePrintPictureCommand
import com.velrevik.printer.core.entity.ServiceCommand.PeriodicReconnectToDriverCommand
import com.velrevik.printer.core.entity.ServiceCommand.PrintPictureCommand
import com.velrevik.printer.core.entity.ServiceCommand.ReconnectToDriverCommand
import com.velrevik.printer.core.entity.ServiceCommand.StopServiceCommand
import com.velrevik.printer.core.entity.ServiceCommand.UpdateBeltSizeCommand
import com.velrevik.printer.core.entity.ServiceCommand.UpdatePrinterIpCommand
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PrintServiceReconnectingCommandHandler(
    private val service: PrintService,
    private val printContext: PrintContext
) : (ServiceCommand) -> Unit {

    override fun invoke(command: ServiceCommand) {
        when (command) {
            is FakePrintPictureCommand -> {
                GlobalScope.launch(service.printingContext) {
                    service.fakePrint(command)
                }
            }
            is UpdatePrinterIpCommand -> {
                service.printerIp =
                    service.sharedPreferences.getString("PRINTER_IP", "").toString()
            }
            is ReconnectToDriverCommand -> {
                // No trailing block here, unlike the printing handler's two reconnect branches.
                service.reconnectToDriverCycle(printContext)
            }
            is PeriodicReconnectToDriverCommand -> {
                // Ignored while a reconnect is already in progress
            }
            is UpdateBeltSizeCommand -> {
                service.beltSize = service.getBeltSize()
            }
            is ChangeDriverCommand -> {
                service.changeDriverAndConnect(printContext)
            }
            is StopServiceCommand -> {
                service.stopService(command.startId)
            }
            is ConnectToDriverCommand -> {
                service.postMessage("SHOW_TOAST_INFO", "Device is already trying to connect at the moment")
            }
            is PrintPictureCommand -> {
                service.logger.info("Sticker: ${command.stickerId} was added to buffer")
                // Queued even while reconnecting, with the same log line as in the printing
                // handler.
                service.printCommandBuffer.addCommand(command)
            }
            else -> {}
        }
    }
}
