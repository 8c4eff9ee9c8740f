/*
 * Connects an Android MQTT client to a broker, subscribes to one per-user topic, and passes
 * arriving messages to a listener on the UI thread. The constructor installs the event callback
 * and tracer. connect() builds the options and starts an asynchronous connect whose success calls
 * subscribe(), and automatic reconnects subscribe again through connectComplete. disconnect()
 * drops the listener at once and releases the client only after the broker call reports back.
 */
package mqtt

import android.content.Context
import android.util.Log
import com.blankj.utilcode.util.ThreadUtils
import info.mqtt.android.service.MqttAndroidClient
import info.mqtt.android.service.MqttTraceHandler
import info.mqtt.android.service.QoS
import javax.net.ssl.SSLContext
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage

private const val TAG = "MQTTClient"

/**
 * Wraps one client bound to this user's event topic; once disconnect() finishes, the client is
 * closed.
 */
class MqttManager(
    context: Context,
    userId: String,
    private val username: String,
    private val password: String,
    clientId: String,
    private var listener: MqttListener?
) {
    /**
     * For userId "42" this is "user/42/event", the only topic ever subscribed.
     */
    private val topic = "user/$userId/event"
    /**
     * When the system property is unset, the default string is returned, so the !! cannot throw.
     */
    private val serverUri = System.getProperty("store.mqtt.url", "ssl://mqtt.broker.example:8883")!!
    private val client: MqttAndroidClient = MqttAndroidClient(context, serverUri, clientId)

    init {
        client.setCallback(object : MqttCallbackExtended {
            override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                Log.d(TAG, "connectComplete: $reconnect")
                // The first connect reports reconnect false and is handled by connect()'s
                // onSuccess. With a clean session the broker forgets subscriptions, so each
                // automatic reconnect must subscribe again here.
                if (reconnect) subscribe()
            }

            override fun connectionLost(cause: Throwable?) {
                Log.d(TAG, "connectionLost: ${cause?.stackTraceToString()}")
            }

            override fun messageArrived(topic: String?, message: MqttMessage?) {
                Log.d(TAG, "messageArrived: $message")
                // The listener is read when the UI-thread task runs. Once disconnect() has nulled
                // it, messages are dropped silently.
                if (topic != null && message != null) ThreadUtils.runOnUiThread {
                    listener?.onMessage(topic, message.toString())
                }
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {
                Log.d(TAG, "deliveryComplete")
            }
        })
        client.setTraceEnabled(true)
        // Internal client trace lines go to Log.d through LogTracer.
        client.setTraceCallback(LogTracer())
    }

    fun connect() {
        val mqttConnectOptions = MqttConnectOptions()
        // Paho takes this timeout and the keep-alive below in seconds, so both are 30 s.
        mqttConnectOptions.setConnectionTimeout(30)
        mqttConnectOptions.setAutomaticReconnect(true)
        mqttConnectOptions.setMaxInflight(200)
        // A clean session starts with no stored subscriptions, which is why both connect paths
        // call subscribe().
        mqttConnectOptions.setCleanSession(true)
        mqttConnectOptions.setKeepAliveInterval(30)
        mqttConnectOptions.setUserName(username)
        mqttConnectOptions.setPassword(password.toCharArray())
        // Paho refuses an SSL socket factory on a plain tcp:// URI
        if (serverUri.startsWith("ssl://")) try {
            val sslContext = SSLContext.getInstance("TLSv1.2")
            // Null key and trust managers make the context use the platform defaults.
            sslContext.init(null, null, null)
            mqttConnectOptions.setSocketFactory(sslContext.socketFactory)
        } catch (e: Exception) {
            // If TLS setup throws, the connect still goes ahead without the custom socket factory.
            e.printStackTrace()
        }
        // The call returns at once, and the outcome arrives later in this listener.
        client.connect(mqttConnectOptions, null, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                Log.d(TAG, "connect success")
                subscribe()
            }

            override fun onFailure(asyncActionToken: IMqttToken?, e: Throwable?) {
                Log.d(TAG, "connect failed: $e")
            }
        })
    }

    fun disconnect() {
        // Teardown runs once the disconnect finishes, whether it succeeds or fails.
        client.disconnect(null, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                Log.d(TAG, "disconnect success")
                close()
            }

            override fun onFailure(asyncActionToken: IMqttToken?, e: Throwable?) {
                Log.d(TAG, "disconnect failed: $e")
                close()
            }

            fun close() {
                // The resources are unregistered, then the tracer is cleared, then the client is
                // closed, in that order.
                client.unregisterResources()
                client.setTraceCallback(null)
                client.close()
            }
        })
        // The listener is cleared before the broker answers, so messages that arrive while
        // disconnecting are not delivered.
        listener = null
    }

    fun subscribe() {
        // At-least-once delivery can repeat a message, so the listener may see duplicates.
        client.subscribe(topic, QoS.AtLeastOnce.value, null, SubscribeCallback())
    }

    /**
     * Results are only logged, and a failed subscribe is not retried.
     */
    private class SubscribeCallback : IMqttActionListener {
        override fun onSuccess(asyncActionToken: IMqttToken?) {
            Log.d(TAG, "subscribe success: ${asyncActionToken?.topics}")
        }

        override fun onFailure(asyncActionToken: IMqttToken?, e: Throwable?) {
            Log.d(TAG, "subscribe failed: ${asyncActionToken?.topics}")
            e?.printStackTrace()
        }
    }

    private class LogTracer : MqttTraceHandler {
        override fun traceDebug(message: String?) {
            Log.d(TAG, "traceDebug: $message")
        }

        override fun traceError(message: String?) {
            Log.d(TAG, "traceError: $message")
        }

        override fun traceException(message: String?, e: Exception?) {
            // Only the message is logged, not the exception's stack trace.
            Log.d(TAG, "traceException: $message")
        }
    }
}
