/*
 * Turns an HTML string into a Bitmap by loading it into one reused web view and waiting for the
 * result. convert wraps the HTML in a Task of the requested size and passes it to createBitmap.
 * createBitmap runs a FutureTask around a BitmapCallable on a pool and hands the same callable to
 * the web view on the main thread. The pool and handler sit in the companion, so every instance
 * shares them.
 */
package com.velrevik.printer.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.velrevik.http2bitmap.BitmapCallable
import com.velrevik.http2bitmap.Html2BitmapWebView
import com.velrevik.http2bitmap.Html2BitmapWebView.Companion.Task
import com.velrevik.http2bitmap.content.WebViewContent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class HtmlConverter(context: Context) {

    private companion object {
        const val TAG = "HtmlConverter"
        const val TEXT_ZOOM = 100
        /**
         * Shared by all instances: at most three FutureTasks run at once, and any more queue.
         */
        val executor: ExecutorService = Executors.newFixedThreadPool(3)
        val mainHandler = Handler(Looper.getMainLooper())

        // The web view renders on the main thread while the result is awaited here with the task's timeout.
        fun createBitmap(task: Task, html2BitmapWebView: Html2BitmapWebView): Flow<Bitmap?> {
            val callable = BitmapCallable()

            val futureTask = FutureTask(callable)
            executor.execute(futureTask)

            mainHandler.post { html2BitmapWebView.load(task, callable) }
            return try {
                try {
                    // Blocks the calling thread for up to task.timeout seconds, so the bitmap
                    // already exists when the Flow is built, and collecting the Flow only emits
                    // that stored value.
                    flowOf(futureTask[task.timeout.toLong(), TimeUnit.SECONDS])
                } catch (e: InterruptedException) {
                    // Each of these failures logs the task's remote resources and returns a Flow
                    // emitting null.
                    Log.e(TAG, task.content.remoteResources.toString(), e)
                    flowOf(null)
                } catch (e: TimeoutException) {
                    Log.e(TAG, task.content.remoteResources.toString(), e)
                    flowOf(null)
                } catch (e: ExecutionException) {
                    Log.e(TAG, task.content.remoteResources.toString(), e)
                    flowOf(null)
                }
            } finally {
                // Posted whether the wait succeeded or failed; because the handler runs posts in
                // order, this cleanup runs before any load posted later.
                mainHandler.post { html2BitmapWebView.cleanup() }
            }
        }
    }

    /**
     * One web view per converter, reused by every convert call.
     */
    private var html2BitmapWebView : Html2BitmapWebView = Html2BitmapWebView(
        context, TEXT_ZOOM, null
    )

    fun convert(htmlString: String, bitmapWidth: Int, bitmapHeight: Int): Flow<Bitmap?> {
        val task = Task(WebViewContent.html(htmlString), bitmapWidth, bitmapHeight)
        return createBitmap(task, html2BitmapWebView)
    }
}
