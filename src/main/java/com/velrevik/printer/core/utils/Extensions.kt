/*
 * Android extension helpers that convert a bitmap to black and white by a luminance threshold and
 * hide an activity's soft keyboard.
 */
package com.velrevik.printer.core.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat

/**
 * Bitmap black-white conversion
 */
private const val RED_CONST = 0.2989
/**
 * The three weights add up to 0.9999, so luminance stays within 0 to 255 for 8-bit channels.
 */
private const val BLUE_CONST = 0.114
private const val GREEN_CONST = 0.587
private const val DEFAULT_THRESHOLD = 150

/**
 * Works on a mutable copy and leaves the receiver unchanged. A pixel turns white only when its
 * truncated luminance exceeds the threshold, so pure red gives 76 and becomes black at the default
 * of 150.
 */
fun Bitmap.toBlackWhite(threshold: Int = DEFAULT_THRESHOLD): Bitmap {
    val bmpMonochrome = copy(config, true)
    for (x in 0 until width)
        for (y in 0 until height) {
            val pixel: Int = this.getPixel(x, y)
            val alpha: Int = Color.alpha(pixel)
            // luminance, truncated to an integer before comparing with the threshold
            val lum = (RED_CONST * Color.red(pixel) +
                    GREEN_CONST * Color.green(pixel) +
                    BLUE_CONST * Color.blue(pixel)).toInt()
            val finalAlpha =
                if (lum > threshold) {
                    255
                } else {
                    0
                }
            // The original alpha is kept, so transparent areas stay transparent.
            bmpMonochrome.setPixel(x, y, Color.argb(alpha, finalAlpha, finalAlpha, finalAlpha))
        }
    return bmpMonochrome
}

fun Activity.hideSoftKeyboard() {
    // Does nothing when no view has focus.
    if (currentFocus != null) {
        val inputMethodManager = ContextCompat.getSystemService(this, InputMethodManager::class.java)!!
        inputMethodManager
            .hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }
}
