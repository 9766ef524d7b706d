package com.velrevik.http2bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.velrevik.http2bitmap.content.ProgressChangedListener
import com.velrevik.http2bitmap.content.WebViewContent

/**
 * Lays a task's content out in a web view of the task's size and draws it into a bitmap once the
 * page and every resource it asked for have loaded. Use it from the main thread only; one task at
 * a time, cleanup ends it.
 */
class Html2BitmapWebView(
    private val context: Context,
    private val textZoom: Int,
    private val configurationCallback: Html2BitmapConfigurationCallback?
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var webView: WebView? = null
    private var task: Task? = null
    private var callback: BitmapCallback? = null
    private var pageProgress = 0
    private var pageFinished = false

    private val drawTask = Runnable { draw() }

    /**
     * Told by the content when a resource starts or ends, from any thread; the draw is put off
     * until all is loaded, then waits measureTime for the layout to settle.
     */
    private val progressChangedListener = object : ProgressChangedListener {
        override fun progressChanged(isDone: Boolean, measureTime: Long) {
            mainHandler.post {
                mainHandler.removeCallbacks(drawTask)
                if (isDone && pageFinished && pageProgress == 100 && task != null) {
                    mainHandler.postDelayed(drawTask, measureTime)
                }
            }
        }
    }

    fun load(task: Task, callback: BitmapCallback) {
        val view = webView ?: createWebView().also { webView = it }
        this.task = task
        this.callback = callback
        pageProgress = 0
        pageFinished = false
        task.content.progressChangedListener = progressChangedListener
        layout(view, task)
        task.content.loadContent(view)
    }

    /**
     * Ends the task; a caller still waiting for its bitmap is told it will not come.
     */
    fun cleanup() {
        mainHandler.removeCallbacks(drawTask)
        task?.content?.progressChangedListener = null
        task = null
        callback?.error(IllegalStateException("The web view was cleaned up before the bitmap was drawn"))
        callback = null
        webView?.stopLoading()
    }

    private fun createWebView(): WebView = WebView(context).apply {
        settings.textZoom = textZoom
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                pageProgress = newProgress
                pageProgressChanged()
            }
        }
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                pageFinished = true
                pageProgressChanged()
            }

            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                return task?.content?.loadResource(context, request.url)
            }
        }
        configurationCallback?.configureWebView(this)
    }

    private fun pageProgressChanged() {
        task?.content?.let { progressChangedListener.progressChanged(it.isDone()) }
    }

    private fun layout(view: WebView, task: Task) {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(task.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(task.height, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, task.width, task.height)
    }

    private fun draw() {
        val task = task ?: return
        val view = webView ?: return
        val callback = callback ?: return
        if (!pageFinished || !task.content.isDone()) return
        this.callback = null
        try {
            layout(view, task)
            val bitmap = Bitmap.createBitmap(task.width, task.height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.WHITE)
            view.draw(Canvas(bitmap))
            callback.finished(bitmap)
        } catch (e: Exception) {
            callback.error(e)
        }
    }

    companion object {
        private const val DEFAULT_TIMEOUT_SECONDS = 15

        /**
         * One render: the content, the bitmap's size in pixels and how many seconds the caller
         * waits for it.
         */
        class Task(
            val content: WebViewContent,
            val width: Int,
            val height: Int,
            val timeout: Int = DEFAULT_TIMEOUT_SECONDS
        )
    }
}
