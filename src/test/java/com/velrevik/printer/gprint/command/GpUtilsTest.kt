package com.velrevik.printer.gprint.command

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GpUtilsTest {

    @Test
    fun darkPixelsBecomeZeroBitsEightToAByteMostSignificantFirst() {
        val colors = intArrayOf(
            Color.BLACK, Color.WHITE, Color.TRANSPARENT, Color.rgb(127, 127, 127),
            Color.rgb(128, 128, 128), Color.RED, Color.WHITE, Color.WHITE, Color.WHITE, Color.BLACK
        )
        val bitmap = Bitmap.createBitmap(colors.size, 1, Bitmap.Config.ARGB_8888)
        colors.forEachIndexed { x, color -> bitmap.setPixel(x, 0, color) }

        val pix = GpUtils.bitmapToBWPix(GpUtils.toGrayscale(bitmap))

        // dark below luma 128, transparency laid over white
        assertArrayEquals(byteArrayOf(1, 0, 0, 1, 0, 1, 0, 0, 0, 1), pix)
        // a dark pixel prints as a 0 bit; the last byte's unused bits stay white
        assertArrayEquals(byteArrayOf(0x6B, 0xBF.toByte()), GpUtils.pixToTscCmd(pix))
    }
}
