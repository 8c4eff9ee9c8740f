/*
 * Registers the app's notification channels on Android 8.0 and later, then logs their state. It
 * creates a default channel, three channels each tied to a raw sound resource, a silent call
 * channel and a foreground-service channel. Calling createNotificationChannel again with an
 * existing ID keeps the sound the channel was first given. For that reason createChannelWithSound
 * deletes a sound channel whose stored sound URI differs before it creates the channel again. The
 * closing log lines list manager-wide flags and a description of each known channel.
 */
package com.belvivik.android.store.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.RawResources

object NotificationChannelManager {
    private const val TAG = "NotificationChannelManager"

    fun createNotificationChannels(context: Context) {
        // Check if the Android version is Oreo or above
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The channel API does not exist below Android 8.0, so nothing is created there.
            return
        }

        // Create a default channel
        val defaultChannel = NotificationChannel(
            "default",
            "Default",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            enableLights(true)
            enableVibration(true)
        }
        getNotificationManager(
            context
        ).createNotificationChannel(defaultChannel)

        // This lookup only feeds the log line; getIdentifier returns 0 when no raw resource has
        // that name, while the channel itself uses RawResources.echo.
        var echo = context.resources.getIdentifier("echo", "raw", context.packageName);
        LogUtils.iTag(
            TAG,
            "echo=$echo"
        )
        createChannelWithSound(context, "echo.wav", "Echo", RawResources.echo)

        var guitar = context.resources.getIdentifier("guitar", "raw", context.packageName);
        LogUtils.iTag(
            TAG,
            "guitar=$guitar"
        )
        createChannelWithSound(context, "guitar.wav", "Guitar", RawResources.guitar)

        var bell = context.resources.getIdentifier("bell", "raw", context.packageName);
        LogUtils.iTag(
            TAG,
            "bell=$bell"
        )
        createChannelWithSound(context, "bell.wav", "Bell", RawResources.bell)

        // setSound(null, null) makes call notifications silent on this channel; only a green light
        // color is set.
        getNotificationManager(context).createNotificationChannel(
            NotificationChannel(
                "call",
                "Call",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                setSound(null, null);
                lightColor = Color.GREEN;
            }
        );

        // Importance NONE, no badge and no sound keep this channel as quiet as the system allows.
        getNotificationManager(context).createNotificationChannel(
            NotificationChannel(
                "foreground_service",
                "Foreground",
                NotificationManager.IMPORTANCE_NONE
            ).apply {
                setShowBadge(false);
                setSound(null, null)
                lightColor = Color.BLUE;
            }
        );

        run {
            val sb = StringBuilder()
            sb.append("areNotificationsEnabled: " + getNotificationManager(context).areNotificationsEnabled())

            // areNotificationsPaused only exists from Android 10 (API 29).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                sb.append(", areNotificationsPaused: " + getNotificationManager(context).areNotificationsPaused())
            }

            sb.append(", importance: " + getNotificationManager(context).importance)
            sb.append(", currentInterruptionFilter: " + getNotificationManager(context).currentInterruptionFilter)

            LogUtils.iTag(TAG, "NotificationManager($sb)")
        }

        // "miscellaneous" is the platform's fallback channel ID; an ID with no channel returns
        // null and is skipped.
        listOf(
            "miscellaneous",
            "default",
            "echo.wav",
            "guitar.wav",
            "bell.wav",
            "call"
        ).forEach { id ->
            getNotificationManager(context).getNotificationChannel(id)
                ?.let {
                    LogUtils.iTag(TAG, describeNotificationChannel(it))
                }
        }
    }

    private fun createChannelWithSound(
        context: Context,
        channelId: String,
        channelName: String,
        sound: Int
    ) {
        val soundUri = Uri.parse("android.resource://${context.packageName}/$sound")

        val channel = getNotificationManager(context).getNotificationChannel(channelId)
        // Uri equality decides the delete, and a channel that does not exist yet skips it; after a
        // delete the create below builds the channel with the new sound.
        if (channel != null && channel.sound != soundUri) {
            LogUtils.iTag(
                TAG,
                "deleteNotificationChannel: $channelId, ${channel.sound}, $soundUri"
            )
            getNotificationManager(
                context
            ).deleteNotificationChannel(channelId)
        }
        getNotificationManager(context).createNotificationChannel(
            NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                setSound(soundUri, null)
                enableLights(true)
                enableVibration(true)
            }
        )
    }
}
