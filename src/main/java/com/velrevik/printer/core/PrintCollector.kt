/*
 * Finishes one print job when its flow signals completion. Each emitted Unit publishes a PRINTED
 * status for the command's sticker. Then, on the main dispatcher, it logs the finish and returns
 * the service to CONNECTED with the stored print context.
 */
package com.velrevik.printer.core

import com.velrevik.printer.core.PrintService.PrintServiceState.CONNECTED
import com.velrevik.printer.core.entity.ServiceCommand

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

class PrintCollector(private val service: PrintService,
                     private val command: ServiceCommand.PrintPictureCommand,
                     private val printContext: PrintContext
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        service.publishTaskStatus(
            TaskStatus(command.stickerId, STATUS.PRINTED)
        )

        // The log and state change run on Dispatchers.Main, only after the status has been
        // published in the collector's own context.
        withContext(Dispatchers.Main) {
            service.logger.info("Printing label: ${command.stickerId} finished")
            service.setState(CONNECTED, printContext)
        }
    }

}
