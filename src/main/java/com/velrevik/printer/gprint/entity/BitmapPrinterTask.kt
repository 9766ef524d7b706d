package com.velrevik.printer.gprint.entity

import android.graphics.Bitmap
import com.velrevik.printer.gprint.LabelBuilder

/**
 * One print job: the rendered label and how many copies of it to print.
 */
class BitmapPrinterTask(private val bitmap: Bitmap, val count: Int) {

    /**
     * The label bitmap fills the label from its top-left corner, fully opaque.
     */
    fun buildLabel(labelBuilder: LabelBuilder) {
        labelBuilder.drawBitmap(0f, 0f, bitmap, 1f)
    }
}
