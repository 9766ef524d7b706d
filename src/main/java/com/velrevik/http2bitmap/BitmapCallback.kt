/*
 * Reports a bitmap job's outcome as either a bitmap or an error.
 */
package com.velrevik.http2bitmap

import android.graphics.Bitmap

interface BitmapCallback {
    fun finished(bitmap: Bitmap)

    fun error(error: Throwable)
}
