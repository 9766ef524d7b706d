/*
 * Renders a label into an off-screen bitmap and turns it into a TSC BITMAP command. Sizes and
 * positions are multiplied by DPM, so a 50 by 30 label gets a 400 by 240 pixel canvas. Init fills
 * the canvas white, and drawText and drawBitmap then paint on it in black. buildIn converts the
 * result to black-and-white pixel data and appends it to a TscCommand. buildIn recycles the
 * drawing bitmap, so it must come after all drawing.
 */
package com.velrevik.printer.gprint

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import com.velrevik.printer.coreapi.PrintParams
import com.velrevik.printer.gprint.command.GpUtils
import com.velrevik.printer.gprint.command.TscCommand
import kotlin.math.roundToInt

class LabelBuilderImpl(
    private val width: Int,
    private var height: Int,
    private val printParams: PrintParams
) : LabelBuilder {

    companion object {
        private const val DPM = 8
    }

    /**
     * Although lazy, it is created during construction because init uses it; RGB_565 has no alpha
     * channel.
     */
    private val bitmap by lazy {
        Bitmap.createBitmap(
            width * DPM, height * DPM, Bitmap.Config.RGB_565
        )
    }
    private var canvas: Canvas? = null
    private var paint: Paint? = null

    init {
        canvas = Canvas(bitmap)
        paint = Paint().apply { alpha = 255 }
        // -1 is opaque white, so drawPaint clears the whole canvas to white before the colour
        // switches to opaque black for drawing.
        paint?.color = -1
        canvas?.drawPaint(paint!!)
        paint?.color = -0x1000000
    }

    fun buildIn(tscCommand: TscCommand) {
        // Width is rounded up to whole bytes of pixels
        val bw = (bitmap.width + 7) / 8 * 8
        // For a 400 by 240 canvas, bw stays 400 and bh is 256; a 401-pixel width would give 408.
        // The image is stretched to this size, not padded.
        val bh = bitmap.height + 16
        val data = GpUtils.bitmapToBWPix(
            GpUtils.toGrayscale(
                bitmap.getResizedBitmap(
                    newWidth = bw,
                    newHeight = bh
                )
            )
        )
        // The height field is overwritten with the row count of the converted data, e.g. 102400 /
        // 400 gives 256, and this is the height written into the header.
        height = data.size / bw

        // Header fields are x 0, y 0, the width in bytes (bw / 8), the height in rows and
        // overwrite mode; the raw pixel bytes follow in the command list.
        tscCommand.addUserCommand(
            "BITMAP 0,0," +
                    (bw / 8) +
                    "," +
                    height +
                    "," + TscCommand.BITMAP_MODE.OVERWRITE.value +
                    ","
        )

        val codeContent = GpUtils.pixToTscCmd(data)
        for (b in codeContent) {
            tscCommand.command.add(b)
        }
    }

    /**
     * Scales to exactly the requested size and recycles the receiver, so the source bitmap cannot
     * be used after this call.
     */
    private fun Bitmap.getResizedBitmap(newWidth: Int, newHeight: Int): Bitmap {
        val width = this.width
        val height = this.height
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        val matrix = Matrix().also {
            it.postScale(scaleWidth, scaleHeight)
        }
        val resizedBitmap = Bitmap.createBitmap(
            this, 0, 0, width, height, matrix, false
        )
        this.recycle()
        return resizedBitmap
    }

    fun recycle() {
        bitmap.recycle()
        canvas = null
        paint = null
    }

    override fun drawText(
        x: Float,
        y: Float,
        textSize: Float,
        text: String
    ) {
        paint?.run {
            // The shared paint keeps this text size for later calls until it is set again.
            this.textSize = textSize * DPM
            canvas?.drawText(text, DPM * x, DPM * y, paint!!)
        }
    }

    override fun drawBitmap(
        x: Float,
        y: Float,
        bitmap: Bitmap,
        alpha: Float
    ) {
        // The alpha is saved and restored so that the opacity applies only to this bitmap.
        val previousAlpha = paint?.alpha
        paint?.alpha = (alpha * 255).roundToInt()
        val matrix = Matrix().apply {
            // Each bitmap is rotated by the print parameters' angle, and at 90 degrees its width
            // and height swap; x and y place the top-left corner of the rotated result.
            postRotate(printParams.rotationAngle)
        }
        val rotated = Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
        )
        canvas?.drawBitmap(rotated, DPM * x, DPM * y, paint)
        previousAlpha?.let { paint?.alpha = it }
    }
}
