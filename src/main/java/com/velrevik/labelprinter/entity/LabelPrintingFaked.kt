/*
 * Holds a sticker text and bitmap, stamped with its creation time; the nested Event is a bus
 * event.
 */
package com.velrevik.labelprinter.entity

import android.graphics.Bitmap
import java.text.DateFormat
import java.util.Calendar

class LabelPrintingFaked(
    val stickerInfo: String,
    val image: Bitmap
) {
    object Event : ru.velrevik.gprinter.infrastructure.Event

    /**
     * Captured once at construction, in the default locale's time format.
     */
    val at = DateFormat.getTimeInstance().format(Calendar.getInstance().time)!!
}
