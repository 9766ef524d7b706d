/*
 * Routes each ServiceCommand received in the disconnected state to a PrintService operation, per
 * the KDoc below. Print jobs are only logged and queued in the service's print command buffer.
 * Fake prints run in a coroutine on the service's printing context. Both reconnect commands start
 * the service's reconnect cycle with a callback that sets RECONNECTING. Command types not listed
 * fall into the empty else branch and are ignored.
 */
package com.velrevik.printer.core

import com.velrevik.printer.core.PrintService.PrintServiceState.RECONNECTING
import com.velrevik.printer.core.entity.ServiceCommand

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Состояние отключен
 * @property service PrintService
 */
class DisconnectedCommandHandler(
    private val service: PrintService,
    private val printContext: PrintContext,
) : (ServiceCommand) -> Unit {
    override fun invoke(command: ServiceCommand) {
        when (command) {
            is ServiceCommand.FakePrintPictureCommand -> {
                // GlobalScope means the fake print is not tied to this handler, and invoke returns
                // without waiting for it to finish.
                GlobalScope.launch(service.printingContext) {
                    service.fakePrint(command)
                }
            }
            is ServiceCommand.UpdatePrinterIpCommand -> {
                // A missing key yields the empty default. A null result from getString would
                // become the text "null" through toString.
                service.printerIp = service.sharedPreferences.getString("PRINTER_IP", "").toString()
            }
            is ServiceCommand.ReconnectToDriverCommand -> {
                // The lambda only sets RECONNECTING. When it runs is decided inside
                // reconnectToDriverCycle.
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
            is ServiceCommand.ConnectToDriverCommand -> service.connect(printContext)
            is ServiceCommand.PrintPictureCommand -> {
                service.logger.info("Sticker: ${command.stickerId} was added to buffer")
                service.printCommandBuffer.addCommand(command)
            }
            else -> {}
        }
    }
}
