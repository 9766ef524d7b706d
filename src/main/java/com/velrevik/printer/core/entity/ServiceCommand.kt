/*
 * Lists every command the service can receive, from printing a picture to driver connection and
 * settings updates. Print commands carry a parcelable payload, print parameters and sticker data.
 * A fake print converts into a real print with count 1. Eight of the eleven commands carry no data
 * and are singleton objects.
 */
package com.velrevik.printer.core.entity

import com.velrevik.printer.coreapi.PrintParams

sealed class ServiceCommand {

    data class FakePrintPictureCommand(
        val payload: Payload,
        val printParams: PrintParams,
        val stickerId: String,
        val stickerInfo: String
    ) : ServiceCommand() {
        /**
         * This is declared outside the constructor, so it takes no part in equals, hashCode or
         * copy.
         */
        var template: ByteArray? = null

        fun toPrinterCommand() =
            PrintPictureCommand(
                payload = payload,
                printParams = printParams,
                count = 1,
                stickerId = stickerId,
                stickerInfo = stickerInfo
            ).apply {
                val fakeTemplate = this@FakePrintPictureCommand.template
                // The template is copied only when set, because the target's lateinit non-null
                // template cannot be assigned null.
                if (fakeTemplate != null) {
                    template = fakeTemplate
                }
            }
    }

    data class PrintPictureCommand(
        val payload: Payload,
        val printParams: PrintParams,
        val count: Int,
        val stickerId: String,
        val storeTimestamp: Long = System.currentTimeMillis(),
        val stickerInfo: String
    ) : ServiceCommand() {

        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var template: ByteArray
    }

    data class StopServiceCommand(
        val startId: Int
    ) : ServiceCommand()

    object RequireStateCommand : ServiceCommand()

    object ClearBufferCommand : ServiceCommand()

    object ConnectToDriverCommand : ServiceCommand()

    object ReconnectToDriverCommand : ServiceCommand()

    object PeriodicReconnectToDriverCommand : ServiceCommand()

    object UpdatePrinterIpCommand : ServiceCommand()

    object UpdateBeltSizeCommand : ServiceCommand()

    object ChangeDriverCommand : ServiceCommand()
}
