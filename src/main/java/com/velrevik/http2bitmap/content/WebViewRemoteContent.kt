/*
 * Loads a remote URL into a WebView and answers the WebView's resource requests, letting it fetch
 * the page itself and routing every other resource through getRemoteFile.
 */
package com.velrevik.http2bitmap.content

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceResponse
import android.webkit.WebView

import java.net.URL

internal class WebViewRemoteContent(private val url: URL) : WebViewContent()
{
    override fun loadContent(webview: WebView)
    {
        webview.loadUrl(url.toString())
    }

    override fun loadResourceImpl(context: Context, webViewResource: WebViewResource)
        : WebResourceResponse? {
        // Returning null for the page URI leaves that load to the WebView, after marking it
        // loaded.
        if (webViewResource.uri == Uri.parse(url.toString())) {
            webViewResource.setNativeLoad()
            resourceLoaded()
            return null
        }
        return getRemoteFile(webViewResource)
    }
}
