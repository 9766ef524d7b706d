/*
 * Contract for pushing picture print commands into a flow, with or without a timestamp check,
 * clearing it, and exposing one flow to collect.
 */
package com.velrevik.printer.core.utils

import com.velrevik.printer.core.entity.ServiceCommand
import kotlinx.coroutines.flow.Flow

interface PrintFlowBuffer {

    suspend fun addCommandToFlow(command: ServiceCommand.PrintPictureCommand)

    suspend fun addCommandToFlowWithTimestampChecking(command: ServiceCommand.PrintPictureCommand)

    suspend fun clearBuffer()

    fun getSingleBufferFlow(): Flow<ServiceCommand.PrintPictureCommand>

}
