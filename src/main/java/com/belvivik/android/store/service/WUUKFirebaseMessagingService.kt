/*
 * Turns each push message into either an incoming call or a visible notification.
 * onMessageReceived first requires User.current and the needed data fields, then builds an Intent
 * for MainActivity that carries those fields. A data-only push starts CallForegroundService with
 * P2P connect parameters. A push with a notification payload goes to showNotification, either at
 * once or after Glide downloads the bitmap at "image_url". The companion keys name both the
 * incoming data fields and the outgoing intent extras.
 */
package com.belvivik.android.store.service

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.RawResources
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.User
import com.belvivik.android.store.model.bean.Call
import com.belvivik.android.store.util.getNotificationManager
import com.belvivik.common.SemVer
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PVersion
import com.belvivik.android.store.util.describe
import com.belvivik.android.store.util.isInteractive
import com.belvivik.android.store.util.isKeyguardSecure
import com.belvivik.android.store.util.MediaSaver

class WUUKFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "WUUKFirebaseMessagingService"

        const val EXTRA_TYPE = "kind"
        const val EXTRA_DEVICE_ID = "sn"
        const val EXTRA_DEVICE_NAME = "name"
        const val EXTRA_DEVICE_TYPE = "device_kind"
        const val EXTRA_ROLE = "role"
        const val EXTRA_BASE_VERSION = "base_version"
        const val EXTRA_TIME = "time"
        const val EXTRA_DID = "did"
        const val EXTRA_DSK = "dsk"
        const val EXTRA_SERVER = "initString"
    }

    private fun showNotification(message: RemoteMessage, bitmap: Bitmap?, actionIntent: Intent) {
        val requestCode = 0
        // With requestCode 0 for every notification, FLAG_ONE_SHOT lets each PendingIntent be sent
        // once, and FLAG_IMMUTABLE keeps it from being changed by whoever sends it.
        val pendingIntent = PendingIntent.getActivity(
                this,
                requestCode,
                actionIntent,
                PendingIntent.FLAG_ONE_SHOT or
                        PendingIntent.FLAG_IMMUTABLE
        )
        val notification = message.notification
        // The second Builder argument is the channel id, so the push's sound name also serves as
        // the channel, with "default" when none is given.
        val sound = notification?.sound ?: "default"
        val builder = NotificationCompat.Builder(this, sound)
            .setContentTitle(notification?.title)
            .setContentText(notification?.body)
            .setSubText(notification?.tag)
            .setSmallIcon(DrawableIds.svg_ic_notification_small)
            .setLargeIcon(BitmapFactory.decodeResource(resources, DrawableIds.svg_ic_notification_large))
            .setShowWhen(true)
            .setWhen(message.sentTime)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_VIBRATE or NotificationCompat.DEFAULT_LIGHTS)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        // Only these three sound names map to bundled raw resources; any other value, null
        // included, sets no explicit sound and logs a warning.
        when (notification?.sound) {
            "echo.wav" -> {
                val uri = Uri.parse("android.resource://${packageName}/${RawResources.echo}")
                builder.setSound(uri)
            }
            "guitar.wav" -> {
                val uri = Uri.parse("android.resource://${packageName}/${RawResources.guitar}")
                builder.setSound(uri)
            }
            "bell.wav" -> {
                val uri = Uri.parse("android.resource://${packageName}/${RawResources.bell}")
                builder.setSound(uri)
            }
            else -> {
                LogUtils.wTag(TAG, "default notification sound used for ${notification?.sound}")
            }
        }

        // With a bitmap, the notification expands to a big picture that repeats the title and
        // body; without one it stays plain text.
        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
            val style = NotificationCompat.BigPictureStyle()
                .setBigContentTitle(notification?.title)
                .setSummaryText(notification?.body)
                .bigPicture(bitmap)
            builder.setStyle(style)
        }
        // The uptime-based tag gives each post its own tag, so with the fixed id 0 a new
        // notification does not replace an earlier one.
        getNotificationManager(this).notify("WKNotification:${SystemClock.uptimeMillis()}", 0, builder.build())
    }

    override fun handleIntent(intent: Intent?) {
        LogUtils.v(TAG, "handleIntent(${intent?.action}, ${intent?.extras})")
        // activeNotifications exists only from API 23, hence the version check around this log.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val manager = getNotificationManager(this)
            LogUtils.v(TAG, "active notifications count: ${manager.activeNotifications.size}")
        }
        super.handleIntent(intent)
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils.v(TAG, "onCreate")
        LogUtils.v(
            TAG, "isForeground: ${AppUtils.isAppForeground()}" +
                    ", isInteractive: ${isInteractive(this)}" +
                    ", isKeyguardSecure: ${isKeyguardSecure(this)}"
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.v(TAG, "onDestroy")
    }

    override fun onMessageReceived(message: RemoteMessage) {
        LogUtils.v(TAG,
            "onMessageReceived(" +
                    "RemoteMessage(notification: ${message.notification?.describe()}, data: ${message.data}))"
        )
        LogUtils.v(TAG,
            "userId:${User.current?.id} " +
                    "isForeground: ${AppUtils.isAppForeground()}" +
                    ", isInteractive: ${isInteractive(this)}" +
                    ", isKeyguardSecure: ${isKeyguardSecure(this)}"
        )
        // Nothing is shown or started while User.current is null.
        if (User.current == null) return

        // Each ?: return drops the whole push when a required field is missing, and device_kind
        // must also map to a DeviceType.
        val typeStr = message.data[EXTRA_TYPE] ?: return
        val did = message.data[EXTRA_DEVICE_ID] ?: return
        val typeInt = message.data[EXTRA_DEVICE_TYPE]?.toInt() ?: return
        val type = DeviceType.fromInt(typeInt) ?: return
        val name = message.data[EXTRA_DEVICE_NAME]
        // Only W0001 devices read base_version, where the parsed major picks the P2P version; a
        // missing field or a null parse falls back to 2. For example, a major of 1 leads to
        // P2PVersion.V1, and every other device type gets V2.
        val version = if (type != DeviceType.W0001) 2 else {
            message.data[EXTRA_BASE_VERSION]?.let { SemVer.parse(it)?.major } ?: 2
        }
        val image = message.data["image_url"]
        val p2pDid = message.data[EXTRA_DID] ?: return
        val p2pDsk = message.data[EXTRA_DSK] ?: return
        val p2pServer = message.data[EXTRA_SERVER] ?: return
        // Device name, role, base_version and time may be absent and are then put as null extras;
        // the other extras were checked before this point.
        val actionIntent = Intent().apply {
            // A random action makes each intent distinct for PendingIntent matching, which ignores
            // extras, so one notification does not reuse another's extras.
            action = (Math.random() * 352325).toString()
            setClass(this@WUUKFirebaseMessagingService, MainActivity::class.java)
            putExtra(EXTRA_TYPE, typeStr)
            putExtra(EXTRA_DEVICE_ID, did)
            putExtra(EXTRA_DEVICE_NAME, name)
            putExtra(EXTRA_DEVICE_TYPE, type.value.toString())
            putExtra(EXTRA_ROLE, message.data[EXTRA_ROLE])
            putExtra(EXTRA_BASE_VERSION, message.data[EXTRA_BASE_VERSION])
            putExtra(EXTRA_TIME, message.data[EXTRA_TIME])
            putExtra(EXTRA_DID, p2pDid)
            putExtra(EXTRA_DSK, message.data[EXTRA_DSK])
            putExtra(EXTRA_SERVER, p2pServer)
        }
        if (message.notification == null) {
            // A data-only push of kind "1" is an incoming call
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            // Together with the API 26 check above, this drops any other data-only push without
            // posting a notification.
            if (typeStr != "1") return
            // A push for the device that DeviceManager reports as live or calling is ignored, so
            // it starts no second call for that device.
            if (DeviceManager.liveDeviceId == did || DeviceManager.callingDeviceId == did) return
            // The call uses the push's device name, or the type's devName when none is given.
            CallForegroundService.start(
                context = this,
                action = "action.receive_call",
                data = Call(
                    deviceId = did,
                    deviceName = name ?: type.devName,
                    deviceType = type,
                    connectParams = P2PConnectParams(
                        did,
                        p2pDid,
                        p2pDsk,
                        p2pServer,
                        when (version) {
                            // Only a computed version of 1 selects V1; any other value selects V2.
                            1 -> P2PVersion.V1
                            else -> P2PVersion.V2
                        }
                    )
                )
            )
        } else if (image == null) {
            // Without an image, the notification is posted at once.
            showNotification(message, null, actionIntent)
        } else {
            // Loads asynchronously. The notification is posted when the bitmap arrives, or without a
            // picture when the download fails.
            val okGlide = Glide.with(this).asBitmap()
                .load(MediaSaver.Source(image))
                .listener(ImageLoadListener())
            okGlide.into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    showNotification(message, resource, actionIntent)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    showNotification(message, null, actionIntent)
                }

                // The target keeps no reference to the bitmap, so there is nothing to release when
                // it is cleared.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        }
    }

    override fun onNewToken(token: String) {
        LogUtils.v(TAG, "onNewToken")
    }
}
