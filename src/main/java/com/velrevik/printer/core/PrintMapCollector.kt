/*
 * Maps each bitmap from the source flow into PrintSettings built from the print command's count,
 * parameters, sticker info and sticker id. It forwards the result to the downstream collector.
 */
package com.velrevik.printer.core

import android.graphics.Bitmap

import com.velrevik.printer.core.entity.ServiceCommand
import com.velrevik.printer.coreapi.PrintSettings

import kotlinx.coroutines.flow.FlowCollector

class PrintMapCollector(private val collector: FlowCollector<PrintSettings?>,
                        private val command: ServiceCommand.PrintPictureCommand) : FlowCollector<Bitmap?> {

    override suspend fun emit(value: Bitmap?) {
        collector.emit(
            value?.let {
                PrintSettings(
                    it,
                    command.count,
                    command.printParams,
                    command.stickerInfo,
                    command.stickerId
                )
            }
        )
    }

}
