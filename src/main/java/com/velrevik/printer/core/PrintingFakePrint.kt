/*
 * Runs a fake print for the stored command. The cast means any other command type throws
 * ClassCastException.
 */
package com.velrevik.printer.core

import com.velrevik.printer.core.entity.ServiceCommand

class PrintingFakePrint(private val service: PrintService, private val command: ServiceCommand) {
    suspend operator fun invoke() {
        service.fakePrint(command as ServiceCommand.FakePrintPictureCommand)
    }
}
