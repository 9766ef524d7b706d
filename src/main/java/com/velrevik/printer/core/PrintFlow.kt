/*
 * Turns a flow of bitmaps into a flow of PrintSettings. Each collect collects the source flow
 * again through a new PrintMapCollector bound to the print command.
 */
package com.velrevik.printer.core

import android.graphics.Bitmap

import com.velrevik.printer.core.entity.ServiceCommand
import com.velrevik.printer.coreapi.PrintSettings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PrintFlow(private val flow: Flow<Bitmap?>, private val command: ServiceCommand.PrintPictureCommand) : Flow<PrintSettings?> {
    override suspend fun collect(collector: FlowCollector<PrintSettings?>) {
        flow.collect(PrintMapCollector(collector, command))
    }
}
