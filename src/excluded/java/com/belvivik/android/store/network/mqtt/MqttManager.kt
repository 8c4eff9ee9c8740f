/*
 * Keeps one app-wide link between the main activity and the MQTT background service, and routes
 * incoming events to shared holders. initMqttService binds and starts the service. When the
 * service reports a successful connection, the manager subscribes to the message topic, and each
 * message is sorted by its "event" field. Authentication failures call refreshMqtt, which stores
 * new credentials and calls restartMqtt; that disconnects, waits 500 ms and binds again.
 * setActivity must run first, because binding, starting the service and UI dispatch all go through
 * the stored activity.
 */
package com.belvivik.android.store.network.mqtt

import util.JsonUtils
import util.Logger
import com.blankj.utilcode.util.ServiceUtils
import util.addTo
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.google.gson.JsonParser
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import com.belvivik.android.store.model.bean.MQTTInfo
import com.belvivik.android.store.model.bean.MqttEventDeviceAlready
import com.belvivik.android.store.model.bean.MqttEventDeviceShare
import com.belvivik.android.store.model.bean.MqttEventDeviceSn
import com.belvivik.android.store.model.bean.MqttEventRemoveShare
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.model.bean.User
import com.belvivik.android.store.other.service.CallForegroundService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import rx.checkError
import rx.collectError
import rx.extractData
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import api.UserService
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import holder.DeviceInfoHolder
import report.Reporter

object MqttManager {
    private val disposables = CompositeDisposable()

    /**
     * While this is null, the binding, service start and UI-thread calls made through it are
     * skipped.
     */
    private var activity: MainActivity? = null
    /**
     * Set in onServiceConnected and cleared on disconnect, so calls through it do nothing between
     * bind and connect.
     */
    private var mqttService: WuukMqttService? = null
    private var serviceConnection: ServiceConnection? = null
    /**
     * disconnectMqtt returns early unless this flag and serviceConnection are both set.
     */
    private var serviceBound = false
    /**
     * While true, an unexpected loss of the service does not start a credential refresh.
     */
    private var reconnecting = false
    /**
     * Set once a refresh has ended, whether it succeeded or failed; after that an auth failure no
     * longer starts another refresh, so refresh and restart cannot loop.
     */
    private var reCreateMqtt = false

    private fun handleDeviceShare(share: MqttEventDeviceShare?) {
        // Publishes even a null share, unlike the other handlers.
        DeviceInfoHolder.deviceShare.value = share
    }

    private fun handleRemoveShare(share: MqttEventRemoveShare?) {
        // Only a non-null serial number is published; a message without data.sn is ignored.
        share?.data?.sn?.also { DeviceInfoHolder.removeShareSn.value = it }
    }

    private fun handleDeviceSn(sn: MqttEventDeviceSn?) {
        val deviceToken = Store.Doorbell.deviceToken
        // Publishes only when a stored doorbell token exists and equals the message token; for
        // example, stored "abc" and message "abc" publishes, while no stored token publishes
        // nothing.
        if (deviceToken != null && deviceToken == sn?.data?.token) {
            DeviceInfoHolder.deviceSn.value = sn?.data
        }

    }

    private fun handleDeviceAlready(alredy: MqttEventDeviceAlready?) {
        val deviceToken = Store.Doorbell.deviceToken
        // Looser than handleDeviceSn: with no stored token, whether null or blank, any
        // already-paired event is published; otherwise only a matching token passes.
        if (deviceToken.isNullOrBlank() || deviceToken == alredy?.data?.token) {
            DeviceInfoHolder.deviceAlready.value = alredy?.data
        }
    }

    private fun onMessageArrived(topic: String, message: MqttMessage) {
        Logger.log("MqttManager", "收到了mqtt消息:$message")
        // Only the "event" string is read to choose a type; malformed JSON or a non-object payload
        // is logged and the message dropped, and a missing key gives null, which matches no
        // branch.
        val event = try {
            JsonParser.parseString(message.toString()).asJsonObject["event"]?.asString
        } catch (e: Exception) {
            e.printStackTrace(); return
        }

        // Unknown events are ignored; each typed branch parses the full payload again into its
        // bean and runs the handler on the UI thread, because the handlers assign value directly.
        when (event) {
            "device_share" -> {
                JsonUtils.fromJson(
                    message.toString(),
                    MqttEventDeviceShare::class.java
                ).also { activity?.runOnUiThread { handleDeviceShare(it) } }
            }
            "device_already_paired" -> {
                JsonUtils.fromJson(
                    message.toString(),
                    MqttEventDeviceAlready::class.java
                ).also { activity?.runOnUiThread { handleDeviceAlready(it) } }
            }
            "device_sn" -> {
                JsonUtils.fromJson(
                    message.toString(),
                    MqttEventDeviceSn::class.java
                ).also { activity?.runOnUiThread { handleDeviceSn(it) } }
            }
            "remove_share" -> {
                JsonUtils.fromJson(
                    message.toString(),
                    MqttEventRemoveShare::class.java
                ).also { activity?.runOnUiThread { handleRemoveShare(it) } }
            }
            "stop_call" -> {
                // A stop_call that arrives while the flag is already true starts nothing;
                // postValue lets the flag be set from a thread other than the main thread.
                if (DeviceInfoHolder.stopCall.value != true) {
                    DeviceInfoHolder.stopCall.postValue(true)
                    val intent = Intent(activity, CallForegroundService::class.java)
                    intent.action = "action.cancel_call"
                    activity?.startService(intent)
                }
            }
        }
    }

    private fun subscribeMessages() {
            // Uses QoS 0 and a no-op result listener; this runs only from the connect listener's
            // onSuccess.
            mqttService?.subscribeToTopic(
                WuukMqttService.messageTopic,
                0,
                adpaterListerner = EmptyMqttActionListener(),
                callback = { topic, message ->
                    onMessageArrived(topic, message)
                }
            )
    }

    private fun onMqttInfoRefreshed(info: MQTTInfo) {
        // Marks that a refresh has happened, so a further auth failure will not refresh again.
        reCreateMqtt = true
        // Copies only the client id, username and password, and only onto a current user if there
        // is one.
        User.current?.mqtt = MQTTInfo(info.clientId, info.username, info.password)
        //需要重新初始化一下mqtt
        restartMqtt()
    }

    private fun onMqttRefreshError(error: Throwable) {
        // A failed refresh still restarts, using the existing credentials.
        reCreateMqtt = true
        restartMqtt()
    }

    fun checkService() {
        // Restarts the whole connection only if the service, looked up by class name, is not
        // running.
        if (!ServiceUtils.isServiceRunning(
                WuukMqttService::class.java.name
            )
        ) {
            restartMqtt()
        }
    }

    fun refreshMqtt() {
        // Network work runs on io and results arrive on the main thread; both the success and the
        // error path end in restartMqtt.
        UserService.refreshMQTT()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError("RefreshMQTT")
            .subscribe({ onMqttInfoRefreshed(it) }, { onMqttRefreshError(it) })
            .addTo(disposables)
    }

    fun setActivity(activity: MainActivity) {
        this.activity = activity
    }

    fun initMqttService() {
        // A new connection object replaces the previous one on each call; disconnectMqtt unbinds
        // whichever one is current.
        serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // 转换成合适的Service
                val binder = service as WuukMqttService.LocalBinder
                mqttService = binder.getService()
                mqttService?.setConnectListener(object : IMqttActionListener {
                    override fun onSuccess(token: IMqttToken?) {
                        subscribeMessages()
                    }
                    override fun onFailure(token: IMqttToken?, e: Throwable?) {
                        Reporter.report("MQTT", e)
                        if (e is org.eclipse.paho.client.mqttv3.MqttException) {
                            // Only not-authorized or failed-authentication codes, and only before
                            // any refresh, start a refresh; a bad password on first connect
                            // refreshes once, and a second failure after the restart is only
                            // reported.
                            if (
                                (e?.reasonCode?.toShort() == (MqttException.REASON_CODE_NOT_AUTHORIZED).toShort()
                                || e?.reasonCode?.toShort() == (MqttException.REASON_CODE_FAILED_AUTHENTICATION).toShort())
                                && !reCreateMqtt) {
                                GlobalScope.launch(Dispatchers.IO) {
                                    refreshMqtt()
                                }
                            }
                        }
                    }

                })
            }

            // A lost service starts a credential refresh, and through it a restart, unless a
            // reconnect is under way.
            override fun onServiceDisconnected(name: ComponentName?) {
                if(!reconnecting)
                    GlobalScope.launch(Dispatchers.IO) {
                        refreshMqtt()
                    }
                mqttService = null
            }
        }
        val callIntent = Intent(activity, WuukMqttService::class.java)
        // With flags 0 the bind does not create the service; the startService with "mqtt_connect"
        // below starts it, and the bind then connects.
        activity?.bindService(callIntent, serviceConnection!!, 0)
        // Set even when activity is null and nothing was bound.
        serviceBound = true
        callIntent.action = "mqtt_connect"
        // startService can throw when background service starts are not allowed; the error is
        // reported instead of crashing.
        try {
            activity?.startService(callIntent)
        } catch (e: Exception) {
            Reporter.report("MQTT", e)
        }
    }

    fun isReconnecting(): Boolean {
        return reconnecting
    }

    fun restartMqtt() {
        disconnectMqtt()
        // The rebind runs 500 ms later on an IO coroutine.
        GlobalScope.launch(Dispatchers.IO) {
            delay(500)
            initMqttService()
        }
    }

    fun setReconnecting(reconnecting: Boolean) {
        this.reconnecting = reconnecting
    }

    fun disconnectMqtt() {
        if (serviceConnection == null || !serviceBound) {
            return
        }
        try {
            // The listener is removed first, so teardown cannot trigger a subscription or a
            // refresh.
            mqttService?.setConnectListener(null)
            mqttService?.unsubscribeFromTopic(WuukMqttService.statusTopic)
            mqttService?.unsubscribeFromTopic(WuukMqttService.messageTopic)
            // An explicit unbind does not call onServiceDisconnected, so no refresh starts; the
            // service is then sent "mqtt_disconnect".
            activity?.unbindService(serviceConnection!!)
            val intent = Intent(activity, WuukMqttService::class.java)
            intent.action = "mqtt_disconnect"
            activity?.startService(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Reporter.report("MQTT", e)
        }
        // Cleared even if teardown threw, so the next init starts without the old service;
        // serviceBound keeps its value.
        serviceConnection = null
        mqttService = null
    }

    /**
     * Ignores subscribe results on both success and failure.
     */
    private class EmptyMqttActionListener : IMqttActionListener {
        override fun onSuccess(token: IMqttToken?) {
        }

        override fun onFailure(token: IMqttToken?, e: Throwable?) {
        }

    }
}
