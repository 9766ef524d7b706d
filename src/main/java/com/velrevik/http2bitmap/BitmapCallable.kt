/*
 * Makes callback results blocking: call waits on a one-shot latch until finished or error releases
 * it.
 */
package com.velrevik.http2bitmap

import android.graphics.Bitmap
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

class BitmapCallable : Callable<Bitmap>, BitmapCallback {
    private val latch = CountDownLatch(1)
    private var bitmap: Bitmap? = null

    @Throws(Exception::class)
    override fun call(): Bitmap? {
        latch.await()
        return bitmap
    }

    override fun finished(bitmap: Bitmap) {
        this.bitmap = bitmap
        latch.countDown()
    }

    /**
     * No bitmap is stored here, so call returns null after an error.
     */
    override fun error(error: Throwable) {
        latch.countDown()
    }
}
