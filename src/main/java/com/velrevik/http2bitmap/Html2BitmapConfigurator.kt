/*
 * Default configuration hook that leaves the given WebView unchanged.
 */
package com.velrevik.http2bitmap

import android.webkit.WebView

class Html2BitmapConfigurator : Html2BitmapConfigurationCallback {
    override fun configureWebView(webView: WebView) {
        // Do nothing
    }
}
