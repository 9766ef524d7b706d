/*
 * Defines how status notifications are requested through a single method that takes a fixed set of
 * printer states. Each state is a singleton that pairs a text resource with an icon resource, so a
 * caller picks a state and the implementation decides how to show it.
 */
package com.velrevik.printer.core.notification

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.velrevik.printer.core.R

interface NotificationManager {
    fun showNotification(notificationMessage: NotificationMessage)

    /**
     * Subclasses carry no data of their own beyond these two ids; PrintService2 resolves the
     * string and passes the icon to its notification builder.
     */
    sealed class NotificationMessage(@StringRes val descriptionId: Int, @DrawableRes val iconId: Int) {
        object Disconnected : NotificationMessage(R.string.notification_printer_disconnected, R.drawable.error)
        object Connecting : NotificationMessage(R.string.notification_printer_connecting, R.drawable.connecting)
        object Reconnecting : NotificationMessage(R.string.notification_printer_reconnected, R.drawable.ic_reconnecting)
        object Connected : NotificationMessage(R.string.notification_printer_connected, R.drawable.ok)
        object Printing : NotificationMessage(R.string.notification_printer_printing, R.drawable.printing)
        object NotReady : NotificationMessage(R.string.notification_printer_not_ready, R.drawable.ic_not_ready)
    }
}
