package com.velrevik.printer.gprint.command

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Turns a label bitmap into the packed black-and-white data of a TSPL BITMAP command.
 */
object GpUtils {

    /**
     * A copy of bitmap in shades of grey (ITU-R BT.601 luma), transparency laid over white.
     */
    fun toGrayscale(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            val gray = luma(pixels[i])
            pixels[i] = Color.rgb(gray, gray, gray)
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, width, 0, 0, width, height)
        }
    }

    /**
     * One byte per pixel, row by row: 1 for a dark pixel (luma below 128), 0 for a light one.
     */
    fun bitmapToBWPix(bitmap: Bitmap): ByteArray {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        return ByteArray(pixels.size) { if (luma(pixels[it]) < 128) 1 else 0 }
    }

    /**
     * Packs 8 pixels a byte, most significant bit first. TSPL prints a 0 bit black, so dark pixels
     * become 0 bits; a last partial byte is filled with white.
     */
    fun pixToTscCmd(pix: ByteArray): ByteArray {
        val packed = ByteArray((pix.size + 7) / 8) { 0xFF.toByte() }
        for (i in pix.indices) {
            if (pix[i].toInt() != 0) {
                packed[i / 8] = (packed[i / 8].toInt() and (0x80 ushr (i % 8)).inv()).toByte()
            }
        }
        return packed
    }

    private fun luma(color: Int): Int {
        val y = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000
        val alpha = Color.alpha(color)
        return 255 - (255 - y) * alpha / 255
    }
}
