/*
 * Routes commands in the not-ready state, where the device is connected but the printer cannot
 * print yet. Handling matches the disconnected handler for fake print, IP and belt-size refresh,
 * both reconnect commands, driver change, stop and print jobs. ConnectToDriverCommand does not
 * connect; it posts a SHOW_TOAST_INFO message saying the device is already connected.
 * RequireStateCommand and unlisted commands are ignored.
 */
package com.velrevik.printer.core

import com.velrevik.printer.core.PrintService.PrintServiceState.RECONNECTING
import com.velrevik.printer.core.entity.ServiceCommand

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Состояние не готов к печати
 * @property service PrintService
 */
class NotReadyCommandHandler(
    private val service: PrintService,
    private val printContext: PrintContext,
) : (ServiceCommand) -> Unit {
    override fun invoke(command: ServiceCommand) {
        when (command) {
            is ServiceCommand.FakePrintPictureCommand -> {
                // Fire-and-forget coroutine on the service's printing context; invoke does not
                // wait for it.
                GlobalScope.launch(service.printingContext) {
                    service.fakePrint(command)
                }
            }
            is ServiceCommand.UpdatePrinterIpCommand -> {
                // Rereads PRINTER_IP from preferences on every command; a missing key gives the
                // empty default.
                service.printerIp = service.sharedPreferences.getString("PRINTER_IP", "").toString()
            }
            is ServiceCommand.ReconnectToDriverCommand -> {
                // Periodic and one-off reconnects behave the same here; each passes a callback
                // that moves the service to RECONNECTING.
                service.reconnectToDriverCycle(printContext) {
                    service.setState(RECONNECTING, printContext)
                }
            }
            is ServiceCommand.PeriodicReconnectToDriverCommand -> {
                service.reconnectToDriverCycle(printContext) {
                    service.setState(RECONNECTING, printContext)
                }
            }
            is ServiceCommand.UpdateBeltSizeCommand -> {
                service.beltSize = service.getBeltSize()
            }
            is ServiceCommand.ChangeDriverCommand -> service.changeDriverAndConnect(printContext)
            is ServiceCommand.StopServiceCommand -> service.stopService(command.startId)
            is ServiceCommand.ConnectToDriverCommand -> service.postMessage(
                "SHOW_TOAST_INFO",
                "Device already connected, printer is not ready to print"
            )
            is ServiceCommand.PrintPictureCommand -> {
                // Jobs are not printed in this state, only buffered, so they stay queued until
                // something else drains printCommandBuffer.
                service.logger.info("Sticker: ${command.stickerId} was added to buffer")
                service.printCommandBuffer.addCommand(command)
            }
            is ServiceCommand.RequireStateCommand -> {
                // do nothing
            }
            else -> {}
        }
    }
}
