/*
 * Opens a given URL in a Custom Tab whose toolbar uses the app's primary color.
 */
package com.velrevik.foregroundprinter.util

import android.content.Context
import android.net.Uri

import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import com.velrevik.foregroundprinter.R

object WebFormUtil {
    fun openWebForm(context: Context, registerDeviceUri: String) {
        val intent = CustomTabsIntent.Builder()
                .setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .build())
                .build()
        // Uri.parse does no validation, so the string goes to the browser as given.
        intent.launchUrl(context, Uri.parse(registerDeviceUri))
    }
}
