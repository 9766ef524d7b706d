package ru.velrevik.gprinter.domain.core

import android.graphics.Bitmap

/**
 * The printer module's bitmap conversion; the GPrinter driver's GpUtils does the work.
 */
object GpUtils {

    /**
     * One byte per pixel, row by row: 1 for a dark pixel, 0 for a light one.
     */
    fun bitmapToBWPix(bitmap: Bitmap): ByteArray =
        com.velrevik.printer.gprint.command.GpUtils.bitmapToBWPix(bitmap)
}
