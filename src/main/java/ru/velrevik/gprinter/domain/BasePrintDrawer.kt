/*
 * Template for label drawers: subclasses render a Bitmap, and draw converts it through GpUtils
 * into black-and-white data, wrapped with its size in a PrinterBinaryImage.
 */
package ru.velrevik.gprinter.domain

import android.graphics.Bitmap
import ru.velrevik.gprinter.domain.core.GpUtils

abstract class BasePrintDrawer : PrintDrawer {

    abstract fun getBitmapBadge (printSpecification: PrintSpecification, resourceData: DrawableLayoutResourceData): Bitmap

    override fun draw(printSpecification: PrintSpecification, drawableLayoutResourceData: DrawableLayoutResourceData): PrinterBinaryImage {

        val bitmapBadge: Bitmap = getBitmapBadge(printSpecification, drawableLayoutResourceData)

        // Width and height are read before recycle, after which the bitmap is unusable.
        val width = bitmapBadge.width
        val height = bitmapBadge.height
        val bw = GpUtils.bitmapToBWPix(bitmapBadge)
        val rs = PrinterBinaryImage(width, height, bw)

        // clear memory
        bitmapBadge.recycle()

        return rs
    }

    companion object {
        /**
         * Eight dots per millimetre, so a 40 mm label spans 320 dots.
         */
        @SuppressWarnings("MagicNumber")
        const val dotsPerMm = 8
    }
}
