/*
 * Holds a fake print command so it can run later through the suspending execute.
 */
package com.velrevik.printer.core

import com.velrevik.printer.core.entity.ServiceCommand

class DisconnectedFakePrintTask(
    private val service: PrintService, private val command: ServiceCommand.FakePrintPictureCommand
) {

    suspend fun execute() {
        service.fakePrint(command)
    }
}
