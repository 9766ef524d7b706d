package com.velrevik.http2bitmap.content

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceResponse
import android.webkit.WebView

import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.URL
import java.util.Collections

/**
 * What a web view renders: it loads itself into the view and answers the resource requests the
 * page makes, keeping each in remoteResources so the renderer knows when all have arrived.
 */
abstract class WebViewContent
{
    internal val remoteResources: MutableList<WebViewResource> = Collections.synchronizedList(mutableListOf())
    internal var progressChangedListener: ProgressChangedListener? = null

    abstract fun loadContent(webview: WebView)

    internal abstract fun loadResourceImpl(context: Context, webViewResource: WebViewResource): WebResourceResponse?

    /**
     * Called from the web view's own threads for every resource the page asks for.
     */
    internal fun loadResource(context: Context, uri: Uri): WebResourceResponse?
    {
        val webViewResource = WebViewResource(uri)
        remoteResources.add(webViewResource)
        progressChangedListener?.progressChanged(false)
        return loadResourceImpl(context, webViewResource)
    }

    internal fun isDone(): Boolean = synchronized(remoteResources) { remoteResources.all { it.isLoaded } }

    internal fun resourceLoaded()
    {
        progressChangedListener?.progressChanged(isDone())
    }

    /**
     * Fetches the resource itself; a failure is kept on the resource and the web view gets no
     * answer for it.
     */
    internal fun getRemoteFile(webViewResource: WebViewResource): WebResourceResponse?
    {
        return try {
            val connection = URL(webViewResource.uri.toString()).openConnection()
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            val bytes = connection.getInputStream().use { it.readBytes() }
            val mimeType = connection.contentType?.substringBefore(';')?.trim()
            val encoding = connection.contentType?.substringAfter("charset=", "")?.takeIf { it.isNotEmpty() }
            webViewResource.setLoaded()
            resourceLoaded()
            WebResourceResponse(mimeType, encoding, ByteArrayInputStream(bytes))
        } catch (e: IOException) {
            webViewResource.exception = e
            resourceLoaded()
            null
        }
    }

    companion object
    {
        private const val TIMEOUT_MILLIS = 10_000

        fun html(html: String): WebViewContent = WebViewHtmlContent(html)
    }
}

/**
 * An HTML text. Resources it names over http(s) are fetched by getRemoteFile; the web view loads
 * the others itself.
 */
private class WebViewHtmlContent(private val html: String) : WebViewContent()
{
    override fun loadContent(webview: WebView)
    {
        webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    override fun loadResourceImpl(context: Context, webViewResource: WebViewResource): WebResourceResponse? {
        val scheme = webViewResource.uri.scheme
        if (scheme == "http" || scheme == "https") {
            return getRemoteFile(webViewResource)
        }
        webViewResource.setNativeLoad()
        resourceLoaded()
        return null
    }
}
