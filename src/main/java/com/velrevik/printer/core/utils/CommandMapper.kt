/*
 * Turns Android service intents into ServiceCommand values chosen by the intent action, and turns
 * a print command into a flow of driver print settings. The two print actions also read a sticker
 * id, template text, a required Payload parcelable and optional PrintParams from the intent
 * extras. mapPrintCommandToDriverTask passes a PrintPictureCommand's template, payload and params
 * to a BitmapBuilder and wraps each bitmap it emits in PrintSettings. The constants at the end are
 * the action names and extra keys that senders and this mapper must share.
 */
package com.velrevik.printer.core.utils

import android.content.Intent
import com.velrevik.printer.core.entity.Payload
import com.velrevik.printer.core.entity.ServiceCommand
import com.velrevik.printer.core.settings.SettingsActivity
import com.velrevik.printer.coreapi.PrintParams
import com.velrevik.printer.coreapi.PrintSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

object CommandMapper {
    /**
     * Throws on a missing or unrecognised action, and on a missing payload for the two print
     * actions; startId is used only by the stop command.
     */
    fun mapIntentToPrinterCommand(intent: Intent, startId: Int): ServiceCommand {
        // A null action fails with the same message as an unknown action in the else branch, so
        // callers cannot tell the two cases apart.
        val action = intent.action ?: throw Exception("No such actions")
        return when (action) {
            ACTION_PRINT_SERVICE_STATE -> ServiceCommand.RequireStateCommand

            ACTION_FAKE_PRINT -> {
                val stickerId = intent.getStringExtra(STICKER_ID).orEmpty()
                val orderInfo = intent.getStringExtra(STICKER_INFO).orEmpty()
                // A missing TEMPLATE extra becomes an empty byte array rather than null, so the
                // command's template is never null; the string is encoded as UTF-8 by Kotlin's
                // default toByteArray.
                val template =
                    intent.getStringExtra(TEMPLATE)?.toByteArray() ?: "".toByteArray()
                // Payload is mandatory, so without it the whole mapping throws instead of
                // returning a command.
                @Suppress("DEPRECATION")
                val payload = intent.getParcelableExtra<Payload>(PAYLOAD)
                    ?: throw Exception("No payload")
                // PrintParams are read as a parcelable stored under the ROTATION_ANGLE key, and
                // createDefaultPrintParams supplies them when that extra is absent.
                @Suppress("DEPRECATION")
                val printParams = intent.getParcelableExtra<PrintParams>(ROTATION_ANGLE)
                    ?: createDefaultPrintParams()
                // template is assigned after construction through apply, so it is a mutable
                // property rather than a constructor argument.
                ServiceCommand.FakePrintPictureCommand(
                    payload = payload,
                    printParams = printParams,
                    stickerId = stickerId,
                    stickerInfo = orderInfo,
                ).apply { this.template = template }
            }

            ACTION_STOP_FOREGROUND_SERVICE -> {
                ServiceCommand.StopServiceCommand(startId)
            }

            // Reads the same extras as ACTION_FAKE_PRINT, except that STICKER_INFO is ignored and
            // a copy count is added.
            ACTION_PRINT_PICTURE -> {
                val stickerId = intent.getStringExtra(STICKER_ID).orEmpty()
                val template =
                    intent.getStringExtra(TEMPLATE)?.toByteArray() ?: "".toByteArray()
                @Suppress("DEPRECATION")
                val payload = intent.getParcelableExtra<Payload>(PAYLOAD)
                    ?: throw Exception("No payload")
                @Suppress("DEPRECATION")
                val printParams = intent.getParcelableExtra<PrintParams>(ROTATION_ANGLE)
                    ?: createDefaultPrintParams()
                // Defaults to one copy when STICKER_COUNT is missing; any int, including zero or a
                // negative value, is passed on as is.
                val count = intent.getIntExtra(STICKER_COUNT, 1)
                // stickerInfo is built from the sticker id, a space and the payload's string form,
                // so id "A1" gives "A1 " followed by whatever Payload.toString returns.
                ServiceCommand.PrintPictureCommand(
                    payload = payload,
                    printParams = printParams,
                    count = count,
                    stickerId = stickerId,
                    stickerInfo = stickerId + " " + payload,
                ).apply { this.template = template }
            }

            // These actions carry no extras and map straight to single command objects.
            ACTION_UPDATE_PRINTER_IP -> {
                ServiceCommand.UpdatePrinterIpCommand
            }

            ACTION_CHANGE_DRIVER -> {
                ServiceCommand.ChangeDriverCommand
            }

            ACTION_CHANGE_BELT_SIZE -> {
                ServiceCommand.UpdateBeltSizeCommand
            }

            ACTION_CLEAR_BUFFER -> {
                ServiceCommand.ClearBufferCommand
            }

            ACTION_CONNECT_TO_DRIVER -> {
                ServiceCommand.ConnectToDriverCommand
            }

            else -> {
                throw Exception("No such actions")
            }
        }
    }

    /**
     * Rotation is fixed at 90 degrees, and belt height, width and gap come from SettingsActivity
     * defaults, with the width taken from DEFAULT_BELT_LENGTH.
     */
    fun createDefaultPrintParams(): PrintParams {
        return PrintParams(
            rotationAngle = 90.0f,
            beltHeight = SettingsActivity.DEFAULT_BELT_HEIGHT,
            beltWidth = SettingsActivity.DEFAULT_BELT_LENGTH,
            beltGap = SettingsActivity.DEFAULT_GAP,
        )
    }

    /**
     * The stickerInfo argument is used instead of command.stickerInfo, so the caller decides the
     * text that reaches the driver.
     */
    fun mapPrintCommandToDriverTask(
        bitmapBuilder: BitmapBuilder,
        command: ServiceCommand.PrintPictureCommand,
        stickerInfo: String,
    ) : Flow<PrintSettings?> {
        // Each bitmap emitted by buildBitmap becomes one emission here, and a null bitmap passes
        // through as null, so collectors must handle that case.
        return bitmapBuilder.buildBitmap(
            template = command.template,
            stickerEntity = command.payload,
            printParams = command.printParams,
        ).map { bitmap ->
            if (bitmap == null) null
            else {
                PrintSettings(
                    bitmap = bitmap,
                    count = command.count,
                    printParams = command.printParams,
                    stickerInfo = stickerInfo,
                    stickerId = command.stickerId,
                )
            }
        }
    }

    /**
     * Action names are matched by exact string equality against Intent.action in
     * mapIntentToPrinterCommand.
     */
    const val ACTION_CLEAR_BUFFER = "ACTION_CLEAR_BUFFER"
    const val ACTION_PRINT_SERVICE_STATE = "ACTION_PRINT_SERVICE_STATE"
    const val ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE"
    const val ACTION_PRINT_PICTURE = "ACTION_PRINT_PICTURE"
    const val ACTION_UPDATE_PRINTER_IP = "ACTION_UPDATE_PRINTER_IP"
    const val ACTION_CONNECT_TO_DRIVER = "ACTION_CONNECT_TO_DRIVER"
    const val ACTION_CHANGE_BELT_SIZE = "ACTION_CHANGE_BELT_SIZE"

    const val ACTION_CHANGE_DRIVER = "ACTION_CHANGE_DRIVER"
    const val ACTION_FAKE_PRINT = "ACTION_FAKE_PRINT"

    /**
     * ROTATION_ANGLE holds a whole PrintParams parcelable, not only an angle.
     */
    const val STICKER_ID = "STICKER_ID"
    const val STICKER_INFO = "STICKER_INFO"
    const val STICKER_COUNT = "STICKER_COUNT"
    const val TEMPLATE = "TEMPLATE"
    const val PAYLOAD = "PAYLOAD"
    const val ROTATION_ANGLE = "ROTATION_ANGLE"
}
