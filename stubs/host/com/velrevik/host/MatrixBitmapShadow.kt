// Host part, not app code: Robolectric's legacy Bitmap (the graphics mode it has on every host,
// Linux Arm included) keeps no pixels for a bitmap made from another through a matrix (scaled or
// rotated), so reading them fails. This shadow draws the source's pixels through the matrix, as a
// device does. Register it with the host's Robolectric configuration (shadows=).
package com.velrevik.host

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import java.awt.geom.AffineTransform
import java.awt.image.BufferedImage
import kotlin.math.roundToInt
import org.robolectric.annotation.ClassName
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLegacyBitmap

@Implements(value = Bitmap::class, isInAndroidSdk = false)
class MatrixBitmapShadow : ShadowLegacyBitmap() {

    companion object {
        @JvmStatic
        @Implementation
        fun createBitmap(
            src: Bitmap, x: Int, y: Int, width: Int, height: Int,
            // named, not typed: Matrix would clash with the legacy shadow's own static method
            @ClassName("android.graphics.Matrix") matrix: Any?,
            filter: Boolean
        ): Bitmap {
            val transform = matrix as Matrix? ?: Matrix()
            if (x == 0 && y == 0 && width == src.width && height == src.height && transform.isIdentity) return src
            val bounds = RectF(0f, 0f, width.toFloat(), height.toFloat()).also { transform.mapRect(it) }
            val result = Bitmap.createBitmap(
                maxOf(1, bounds.width().roundToInt()), maxOf(1, bounds.height().roundToInt()), src.config ?: Bitmap.Config.ARGB_8888
            )
            val source = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
            source.setRGB(0, 0, width, height, IntArray(width * height).also { src.getPixels(it, 0, width, x, y, width, height) }, 0, width)
            val v = FloatArray(9).also { transform.getValues(it) }
            val target = BufferedImage(result.width, result.height, BufferedImage.TYPE_INT_ARGB)
            target.createGraphics().apply {
                drawImage(source, AffineTransform(v[0], v[3], v[1], v[4], v[2] - bounds.left, v[5] - bounds.top), null)
                dispose()
            }
            result.setPixels(target.getRGB(0, 0, result.width, result.height, null, 0, result.width), 0, result.width, 0, 0, result.width, result.height)
            result.density = src.density
            return result
        }
    }
}
