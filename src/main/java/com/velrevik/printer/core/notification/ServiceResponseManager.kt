/*
 * Declares how to post a text message, with optional toast text, or a prepared intent.
 */
package com.velrevik.printer.core.notification

import android.content.Intent

interface ServiceResponseManager {
    fun postMessage(message: String, textForToast: String? = null)
    fun postFakeLabel(intent: Intent)
}
