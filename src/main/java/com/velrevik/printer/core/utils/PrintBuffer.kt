/*
 * Contract for queuing picture print commands, counting them, and extracting the first actual one,
 * or null.
 */
package com.velrevik.printer.core.utils

import com.velrevik.printer.core.entity.ServiceCommand

interface PrintBuffer {

    fun addCommand(printCommand: ServiceCommand.PrintPictureCommand)

    val size: Int

    fun extractFirstActualCommand(): ServiceCommand.PrintPictureCommand?

}
