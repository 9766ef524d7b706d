/*
 * A drawing surface for one label, where text and bitmaps are placed at x, y positions with a text
 * size or an opacity.
 */
package com.velrevik.printer.gprint

import android.graphics.Bitmap

interface LabelBuilder {
    fun drawText(
        x: Float,
        y: Float,
        textSize: Float,
        text: String
    )

    fun drawBitmap(
        x: Float,
        y: Float,
        bitmap: Bitmap,
        alpha: Float
    )
}
