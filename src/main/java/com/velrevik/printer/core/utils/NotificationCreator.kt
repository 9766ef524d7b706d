/*
 * Builds a max-priority notification on channel CHANNEL_ID, with a fixed title, the given message
 * as big text and the given small icon, and attaches a full-screen PendingIntent.
 */
package com.velrevik.printer.core.utils

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.velrevik.printer.core.R

class NotificationCreator(private val context: Context) {

    companion object {
        const val CHANNEL_ID = "CHANNEL_1"
    }

    fun getStickyNotification(message: String, icon: Int): Notification {
        // Uses an empty Intent with request code 0, and FLAG_UPDATE_CURRENT, so every call updates
        // the same PendingIntent.
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                0,
                Intent(),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // FLAG_IMMUTABLE exists only from API 23, so older versions get
                    // FLAG_UPDATE_CURRENT alone.
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                } else PendingIntent.FLAG_UPDATE_CURRENT
            )

        val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
        val bigText = NotificationCompat.BigTextStyle()
        bigText.setBigContentTitle(context.getString(R.string.notification_title))
        bigText.bigText(message)

        notificationBuilder.setStyle(bigText)
        notificationBuilder.setWhen(System.currentTimeMillis())
        notificationBuilder.setSmallIcon(icon)
        notificationBuilder.priority = NotificationCompat.PRIORITY_MAX
        // Passing true marks the full-screen intent as high priority.
        notificationBuilder.setFullScreenIntent(pendingIntent, true)

        return notificationBuilder.build()
    }
}
