/*
 * Gives the push notification code readable descriptions of notification channels and incoming FCM
 * notifications, for logging. It also provides screen-on and secure lock screen checks and a
 * NotificationManager lookup. The plain functions forward to the extensions, and JvmName gives
 * them JVM names that do not collide with the extensions' static methods of the same signature.
 */
package com.belvivik.android.store.util

import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import com.google.firebase.messaging.RemoteMessage

/**
 * Appends the base fields first, then adds fields only on the API levels that provide them: Q adds
 * the bubble and user-importance flags, R adds the user-sound and important-conversation flags, S
 * adds the demoted and conversation flags, and TIRAMISU adds blockable.
 */
internal fun NotificationChannel.describeNotificationChannel(): String {
    val stringBuilder = StringBuilder("NotificationChannel(")
    stringBuilder.append("id: $id")
    stringBuilder.append(", name: $name")
    stringBuilder.append(", description: $description")
    stringBuilder.append(", importance: $importance")
    stringBuilder.append(", canBypassDnd: ${canBypassDnd()}")
    stringBuilder.append(", sound: $sound")
    stringBuilder.append(", shouldShowLights: ${shouldShowLights()}")
    stringBuilder.append(", shouldVibrate: ${shouldVibrate()}")
    stringBuilder.append(", lockscreenVisibility: $lockscreenVisibility")
    stringBuilder.append(", canShowBadge: ${canShowBadge()}")
    stringBuilder.append(", group: $group")

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        stringBuilder.append(", canBubble: ${canBubble()}")
        stringBuilder.append(", hasUserSetImportance: ${hasUserSetImportance()}")
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        stringBuilder.append(", hasUserSetSound: ${hasUserSetSound()}")
        stringBuilder.append(", isImportantConversation: ${isImportantConversation()}")
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        stringBuilder.append(", isDemoted: ${isDemoted()}")
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        stringBuilder.append(", isConversation: ${isConversation()}")
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        stringBuilder.append(", isBlockable: ${isBlockable()}")
    }

    stringBuilder.append(")")

    return stringBuilder.toString()
}

/**
 * The cast assumes the system returns a NotificationManager for this service name.
 */
internal val Context.notificationManager: NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

// The forms the notification code calls
@JvmName("notificationManagerOf")
internal fun getNotificationManager(context: Context) = context.notificationManager

@JvmName("describeChannel")
internal fun describeNotificationChannel(channel: NotificationChannel) = channel.describeNotificationChannel()

/** Whether the screen is on, for the push log. */
internal fun isInteractive(context: Context) =
    (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive

/** Whether the lock screen needs a PIN, pattern or password, for the push log. */
internal fun isKeyguardSecure(context: Context) =
    (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardSecure

/**
 * A null field prints as the word null through the string template.
 */
internal fun RemoteMessage.Notification.describe() =
    "Notification(title: $title, body: $body, channelId: $channelId, imageUrl: $imageUrl, sound: $sound)"
