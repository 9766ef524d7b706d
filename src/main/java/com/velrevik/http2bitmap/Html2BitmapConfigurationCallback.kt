/*
 * Hook that is handed a WebView so its configuration can be adjusted.
 */
package com.velrevik.http2bitmap

import android.webkit.WebView

interface Html2BitmapConfigurationCallback {
    fun configureWebView(webView: WebView)
}
