/*
 * An Android service that owns a single MQTT client over TLS, connecting when started with
 * MQTT_CONNECT and disconnecting and stopping itself when started with MQTT_DISCONNECT.
 * Credentials come from the current user's mqtt data when present, otherwise from the defaults in
 * mqttBean. Bound callers reach the instance through LocalBinder, set a connect listener and
 * subscribe to topics. Each subscribed topic is recorded in mqttTopicList, so connectComplete can
 * replay the subscriptions after an automatic reconnect. A failed connect is torn down through
 * disconnectFromServer, which always ends in stopSelf.
 */
package com.belvivik.android.store.network.mqtt

import logging.Logger
import android.app.Service
import android.content.Intent
import android.os.Binder
import com.google.gson.JsonObject
import com.belvivik.android.store.model.bean.MqttBean
import com.belvivik.android.store.model.bean.User
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttMessageListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import mqtt.MqttTopic
import mqtt.MqttTraceCallback
import javax.net.ssl.SSLContext
import reporting.ErrorReporter

class WuukMqttService : Service() {

    companion object {

        const val TAG = "MqttService"

        const val MQTT_CONNECT = "mqtt_connect"

        const val MQTT_DISCONNECT = "mqtt_disconnect"

        const val MQTT_SERVICE = "com.belvivik.android.store.network.mqtt.WuukMqttService"

        const val TOPICS = "wuuk_home"

        const val TOPICS_DEV = "user/"

        const val USE_FOREGROUND = false

        const val NOTIFICATION_CHANNEL_ID = "mqtt_channel"

        fun systemEventTopic(): String {
            return "system/event"
        }

        fun userEventTopic(): String {
            // With no current user, the null id is interpolated as the text "null", giving
            // "user/null/event".
            return "user/${User.current?.id}/event"
        }

    }

    /**
     * Fallback credentials used only while no user mqtt data is available; updateMqttBean
     * overwrites them.
     */
    private var mqttBean: MqttBean = MqttBean("fG5aFRsw-iFA6TDmb7nsIRk1GOse1t4efXdVq-1gNIs=", "8GbcWj5JtIDrvt4lOud_bd2xVsVL30IzR5smGmp96wE=", "zepmuvyLDyKI5CRDUcbr486ajWOlLkHt-W5T-4k1wFQ=")
    private var mqttClient: CustomMqttClient? = null

    private var connectListener: IMqttActionListener? = null
    /**
     * Subscriptions remembered for replay on reconnect; emptied when setConnectListener receives
     * null.
     */
    private val mqttTopicList: ArrayList<MqttTopic> = ArrayList()

    /**
     * Runs at construction; onCreate repeats it, so user data set in between is also picked up.
     */
    init {
        updateMqttBean()
    }

    private val mqttUrl = "ssl://mqtt.broker.example:8883"

    /**
     * If the current user or its mqtt data is null, the previous bean is left unchanged.
     */
    private fun updateMqttBean() {
        User.current?.mqtt?.let {
            mqttBean = MqttBean(it.clientId, it.username, it.password)
        }
    }

    fun connectToServer() {
        // At most one client per service instance; repeated connect intents return here.
        if (mqttClient != null) {
            return
        }

        mqttClient = CustomMqttClient(this, mqttUrl, mqttBean.clientId)

        mqttClient?.setCallback(object : MqttCallbackExtended {
            override fun messageArrived(topic: String?, message: MqttMessage?) {
                Logger.d(TAG, "----mqtt messageArrived topic $topic message $message")

            }

            override fun connectionLost(cause: Throwable?) {
                cause?.printStackTrace()
                Logger.d(TAG, "----mqtt connectionLost $cause ||")

            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {
                Logger.d(TAG, "----mqtt deliveryComplete $token")

            }

            // Clean sessions are requested below, so the broker keeps no subscriptions across a
            // reconnect; they are re-sent from mqttTopicList. On the first connect nothing is
            // replayed.
            override fun connectComplete(reconnect: Boolean, serverUri: String?) {
                if (reconnect) {
                    // Each replayed topic is already in the list, so subscribeToTopic adds no
                    // duplicate entry.
                    mqttTopicList.forEach {
                        subscribeToTopic(it.topicName, it.qos, it.actionListener, it.messageListener)
                    }
                }
            }
        })
        mqttClient?.setTraceEnabled(true)

        mqttClient?.setTraceCallback(MqttTraceCallback())

        // Connection timeout and keep-alive are both 30 seconds; automatic reconnect is what
        // produces connectComplete with reconnect set to true.
        val mqttConnectOptions = MqttConnectOptions()
        mqttConnectOptions.setConnectionTimeout(30)
        mqttConnectOptions.setAutomaticReconnect(true)
        mqttConnectOptions.setCleanSession(true)
        mqttConnectOptions.setKeepAliveInterval(30)


        mqttConnectOptions.setUserName(mqttBean.username)
        mqttConnectOptions.setPassword(mqttBean.password.toCharArray())

        try {
            // Null key managers, trust managers and random source make SSLContext use the platform
            // defaults. If this throws, the error is only logged and the connect below goes ahead
            // without this socket factory.
            val sc = SSLContext.getInstance("TLSv1.2")
            sc.init(null, null, null)
            mqttConnectOptions.setSocketFactory(sc.socketFactory)

        } catch (ex: Exception) {
            Logger.d(TAG, "----mqtt sslContext " + ex)
        }

        // The outcome is forwarded to connectListener; on failure the service also disconnects and
        // stops itself.
        mqttClient?.connect(mqttConnectOptions, this, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {

                Logger.d(TAG, "----mqtt Success connecting to server...")
                connectListener?.onSuccess(asyncActionToken)
            }

            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                Logger.e(TAG, "---mqtt Failure Mqtt conn $asyncActionToken $exception")

                connectListener?.onFailure(asyncActionToken, exception)

                disconnectFromServer()
            }

        })
    }

    /**
     * Every path ends in stopSelf: no client, disconnect success, disconnect failure, or a thrown
     * exception.
     */
    fun disconnectFromServer() {
        Logger.d(TAG, "------mqtt disconnectFormServer 000 $mqttClient}")
        if (mqttClient == null) {
            stopSelf()
            return
        }

        try {
            Logger.d(TAG, "------mqtt disconnectFormServer 111 $mqttClient}")

            mqttClient?.disconnect(this, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    Logger.d(TAG, "---mqtt Disconnected from server attempt Success...")
                    stopSelf()
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    stopSelf()
                    Logger.d(TAG, "---mqtt Failure on triying to disconnect: $exception")
                }

            })
        } catch (ex: Exception) {
            ex.printStackTrace()
            ErrorReporter.report("MQTT", ex)
            stopSelf()
        }
    }

    override fun onCreate() {
        super.onCreate()
        updateMqttBean()
    }

    /**
     * Callbacks are cleared before close so no callback reaches this destroyed instance; any
     * exception is logged and the reference may stay set.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.d(TAG, "-----mqtt onDestory mqttClient $mqttClient")
        try {
            mqttClient?.unregisterResources()
            mqttClient?.setCallback(null)
            mqttClient?.setTraceCallback(null)
            mqttClient?.close()
            mqttClient = null
        } catch (ex: Exception) {
            Logger.d(TAG, "------onDestory $ex")
        }
        Thread.sleep(100)

    }


    /**
     * A null intent stops the service at once; actions other than the two known ones are ignored,
     * and the superclass result is returned.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) {
            stopSelf()
            return START_NOT_STICKY
        }

        if (MQTT_CONNECT == intent.action) {
            connectToServer()
        } else if (MQTT_DISCONNECT == intent.action) {
            disconnectFromServer()
        }

        return super.onStartCommand(intent, flags, startId)

    }

    /**
     * Payload example: message "ping" becomes {"event":"ping","data":"{}"}, since data holds the
     * string form of an empty object. Nothing is sent while no client exists.
     */
    @Throws(MqttException::class)
    fun publishTopic(topicName: String, message: String, qos: Int, retained: Boolean) {
        val jsonObject = JsonObject().apply {
            addProperty("event", message)
            addProperty("data", JsonObject().toString())
        }
        mqttClient?.publish(topicName, jsonObject.toString().toByteArray(), qos, retained)
    }

    /**
     * Passing null also forgets all recorded topics, so a later reconnect resubscribes nothing.
     */
    fun setConnectListener(connectListener: IMqttActionListener?) {
        this.connectListener = connectListener
        if (connectListener == null) {
            Logger.d(TAG, "----clear mqttTopic list")
            mqttTopicList.clear()
        }
    }

    /**
     * The first registration of a topic name is kept: a repeat call leaves the stored qos and
     * listeners unchanged but still sends a subscribe with the new arguments. Without a client the
     * topic is only recorded. Exceptions are reported and not rethrown.
     */
    fun subscribeToTopic(topicName: String, qos: Int, adpaterListerner: IMqttActionListener?, callback: IMqttMessageListener?) {

        val foundTopic = mqttTopicList.firstOrNull {
            it.topicName == topicName
        }

        if (foundTopic == null) {
            val newTopic = MqttTopic(topicName, qos, adpaterListerner, callback)
            mqttTopicList.add(newTopic)
        }


        try {
            Logger.d(TAG, "---mqtt Subscribing to topic $topicName ||size ${mqttTopicList.size} ")

            mqttClient?.subscribe(topicName, qos, this, adpaterListerner, callback)
        }catch (ex: Exception) {
            ErrorReporter.report("MQTT", ex)
        }

    }

    @Throws(MqttException::class)
    fun unsubscribeFromTopic(topicName: String) {
        userEventTopic()
        mqttClient?.unsubscribe(topicName)
    }


    /**
     * Gives callers in the same process direct access to this service instance.
     */
    inner class LocalBinder : Binder() {
        val service: WuukMqttService
            get() = this@WuukMqttService
    }

    /**
     * A new binder is created for each bind; all of them return the same service.
     */
    override fun onBind(intent: Intent?): LocalBinder {
        return LocalBinder()
    }
}
