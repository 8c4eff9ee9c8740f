/*
 * Handles incoming push messages for a signed-in user and turns each one into a call screen, a
 * call service or a notification. It drops messages with no current user or no "kind" key, reads
 * the device fields from the data map and records a tracking event. It then branches on whether a
 * notification payload is present. For kind "1" (a call), it does nothing when the sender is the
 * currently selected device or when the serial, type, did or initString is missing.
 */
package com.belvivik.android.store.other.service

import ad.NotificationHelper
import android.os.Build
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import cd.VersionParser
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.belvivik.android.store.R
import com.belvivik.android.store.appmodule.submodule.device.submodule.live.LiveActivity
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import com.belvivik.android.store.model.bean.Call
import com.belvivik.android.store.model.bean.User
import com.belvivik.android.store.model.enums.LiveType
import com.belvivik.android.store.other.util.TrackManager
import com.belvivik.p2p.model.DeviceType
import vc.DeviceManager
import xe.ClientVersion

class WuukFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        const val TAG = "FirebaseService"
    }

    /**
     * True only while some activity of the process is at least started, meaning the app is in the
     * foreground; this decides whether a data-only call can open its screen directly.
     */
    private fun isAppVisible(): Boolean {
        return ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "messageType: ${remoteMessage.messageType}")
        Log.d(TAG, "data: ${remoteMessage.data}")
        Log.d(TAG, "notification: ${remoteMessage.notification}")

        // Returning here skips tracking too, so messages received while signed out leave no trace.
        User.current ?: return

        val kind = remoteMessage.data["kind"] ?: return
        val deviceId = remoteMessage.data["sn"]
        val deviceName = remoteMessage.data["name"]
        // toInt throws NumberFormatException if device_kind is not numeric, which aborts the whole
        // handler.
        val deviceType = remoteMessage.data["device_kind"]?.run { DeviceType.fromValue(toInt()) }
        val did = remoteMessage.data["did"]
        val server = remoteMessage.data["initString"]
        // When base_version is missing or VersionParser returns null, the protocol version falls
        // back to 2.
        val baseVersion = VersionParser.parse(ClientVersion, remoteMessage.data["base_version"] ?: "")?.number() ?: 2
        // Like device_kind, a non-numeric time value throws here before anything is shown.
        val time = remoteMessage.data["time"]?.toLong()

        TrackManager.track(
            eventName = "receive_notification",
            properties = JsonObject().apply {
                addProperty("kind", kind)
                addProperty("sn", deviceId)
                addProperty("email", User.current?.email)
            }
        )

        if (remoteMessage.notification == null) {
            // 数据推送，需要自己显示通知
            if (kind == "1" && DeviceManager.selectedSn() != deviceId && deviceId != null && deviceType != null && did != null && server != null) {
                // In the foreground the call screen opens at once; in the background the choice
                // depends on the SDK level.
                if (isAppVisible()) {
                    LiveActivity.start(
                        context = this@WuukFirebaseMessagingService,
                        liveType = LiveType.CALL,
                        sn = deviceId,
                        name = deviceName,
                        deviceType = deviceType,
                        initStr = did,
                        server = server,
                        protoVer = baseVersion,
                        cancelable = true
                    )
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O on, a background call goes to the foreground service; the
                    // peer is fixed and calling is false, and a missing name becomes "Someone".
                    val call = Call(
                        peer = "Unknown",
                        deviceSN = deviceId,
                        deviceName = deviceName ?: "Someone",
                        deviceType = deviceType,
                        initString = did,
                        server = server,
                        protoVer = baseVersion,
                        calling = false
                    )
                    CallForegroundService.start(this@WuukFirebaseMessagingService, "action.receive_call", call)
                } else {
                    // Below Android O there is no service path, so a notification carries the call
                    // fields as extras for MainActivity to pick up when tapped.
                    NotificationHelper.show(
                        title = deviceName ?: "",
                        body = "",
                        time = System.currentTimeMillis(),
                        tag = "Someone is pressing your doorbell",
                        smallIcon = R.drawable.svg_ic_notification_small,
                        largeIcon = R.drawable.svg_ic_notification_large
                    ) { intent ->
                        intent.putExtra("device_id", deviceId)
                        intent.putExtra("device_name", deviceName)
                        // deviceType is non-null here because the guard above checked it.
                        intent.putExtra("device_type", deviceType.name)
                        intent.putExtra("did", did)
                        intent.putExtra("server", server)
                        intent.putExtra("base_version", baseVersion)
                        intent.setClass(this@WuukFirebaseMessagingService, MainActivity::class.java)
                    }
                }
            }
        } else {
            // With a notification payload, a call opens the call screen whatever the app's
            // visibility; the early return applies the same guard as the data-only branch.
            if (kind == "1") {
                if (DeviceManager.selectedSn() == deviceId || deviceId == null || deviceType == null || did == null || server == null) return
                LiveActivity.start(
                    context = this@WuukFirebaseMessagingService,
                    liveType = LiveType.CALL,
                    sn = deviceId,
                    name = deviceName,
                    deviceType = deviceType,
                    initStr = did,
                    server = server,
                    protoVer = baseVersion,
                    cancelable = true
                )
            } else {
                // All other kinds show a notification stamped with the message's sent time. Unlike
                // the call fallback, it also passes kind and time, and deviceType may be null.
                NotificationHelper.show(
                    title = remoteMessage.notification?.d() ?: "",
                    body = remoteMessage.notification?.c() ?: "",
                    time = remoteMessage.sentTime,
                    tag = remoteMessage.notification?.a() ?: "",
                    smallIcon = R.drawable.svg_ic_notification_small,
                    largeIcon = R.drawable.svg_ic_notification_large
                ) { intent ->
                    intent.putExtra("kind", kind)
                    intent.putExtra("device_id", deviceId)
                    intent.putExtra("device_name", deviceName)
                    intent.putExtra("device_type", deviceType?.name)
                    intent.putExtra("did", did)
                    intent.putExtra("server", server)
                    intent.putExtra("base_version", baseVersion)
                    intent.putExtra("time", time)
                    intent.setClass(this@WuukFirebaseMessagingService, MainActivity::class.java)
                }
            }
        }
    }

    /**
     * The new token is only logged; nothing here stores or registers it.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "onNewToken()")
    }
}
