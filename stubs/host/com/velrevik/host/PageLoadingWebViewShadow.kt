// Host part, not app code: Robolectric's WebView never finishes a page load by itself. This
// shadow makes every WebView report each load as a device's does (progress up to 100, then
// onPageFinished, posted to the main looper), so Html2BitmapWebView draws; it draws what the host
// draws. The latest web view's shadow is kept, so what was loaded into it can be read. Register it
// with the host's Robolectric configuration (shadows=).
package com.velrevik.host

import android.webkit.WebView

import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class PageLoadingWebViewShadow : ShadowWebView() {
    init {
        performSuccessfulPageLoadClientCallbacks()
        latest = this
    }

    companion object {
        /** The shadow of the web view created last. */
        @Volatile
        var latest: PageLoadingWebViewShadow? = null
    }
}
