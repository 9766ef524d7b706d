/*
 * Helpers for notifications: initChannels registers a silent, high-importance channel, and
 * getNotificationBuilder returns a prefilled builder for a channel id. The caller then finishes
 * the builder and posts it with the manager from getNotificationManager. On API 26+ the channel
 * must be created before posting to its id.
 */
package com.velrevik.infrastructure

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat

import com.example.infrastructure.R

object NotificationUtil {

    fun getNotificationManager(context: Context): NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun getNotificationBuilder(
        context: Context,
        channelId: String,
        message: String,
        icon: Int = R.drawable.ok
    ): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(context, channelId)

        // The builder is returned unbuilt so callers can add a title or intent. Auto-cancel off
        // keeps the notification after a tap. PRIORITY_MAX matters only below API 26, where
        // channel importance does not apply.
        return builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSmallIcon(icon)
            .setAutoCancel(false)
            .setContentText(message)
            .setColor(Color.parseColor("#FF6900"))
            .setPriority(NotificationCompat.PRIORITY_MAX)
    }

    fun initChannels(
        notificationManager: NotificationManager,
        channelId: String,
        channelName: String,
        channelDescription: String
    ) {
        // Channels do not exist below API 26, so nothing is created there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        // Recreating an existing id updates only its name and description; importance, lights and
        // sound stay as first set.
        NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH).apply {
            description = channelDescription
            enableLights(false)
            enableVibration(false)
            lightColor = Color.parseColor("#FF6900")
            lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            setSound(null, null)
            notificationManager.createNotificationChannel(this)
        }
    }
}
