/*
 * Tracks the load state of one WebView resource, keyed by its URI: equality and hash use only the
 * uri, so two instances with different flags count as the same resource.
 */
package com.velrevik.http2bitmap.content

import android.net.Uri

internal data class WebViewResource(val uri: Uri)
{
    var isLoaded = false
    private  var isNativeLoad = false
    /**
     * Setting an exception, even null, also marks the resource loaded.
     */
    var exception: Exception? = null
        set(value) {
            this.setLoaded()
            field = value
        }

    fun setLoaded()
    {
        isLoaded = true
    }

    override fun toString(): String = "WebViewResource{uri=$uri, loaded=$isLoaded, nativeLoad=$isNativeLoad, exception=$exception}"

    fun setNativeLoad()
    {
        setLoaded()
        isNativeLoad = true
    }

    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true

        if (other is WebViewResource && uri == other.uri)
        {
            return true
        }
        return false
    }

    override fun hashCode(): Int
    {
        return uri.hashCode()
    }
}
