// Stand-in for the hannesa2 Paho Android client (info.mqtt.android.service): hands every call on to the
// Eclipse Paho MqttAsyncClient (memory persistence) and delivers its callbacks on the main thread, as the
// Android client does.
package info.mqtt.android.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

enum class QoS(val value: Int) { AtMostOnce(0), AtLeastOnce(1), ExactlyOnce(2) }

interface MqttTraceHandler {
    fun traceDebug(message: String?)
    fun traceError(message: String?)
    fun traceException(message: String?, e: Exception?)
}

class MqttAndroidClient(context: Context, serverURI: String, clientId: String) {
    private val client = MqttAsyncClient(serverURI, clientId, MemoryPersistence())
    private val main = Handler(Looper.getMainLooper())
    private var traceEnabled = false
    private var traceHandler: MqttTraceHandler? = null

    fun setCallback(callback: MqttCallback?) {
        client.setCallback(if (callback == null) null else object : MqttCallbackExtended {
            override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                // Reported only while Paho is still connected when the main thread gets to it; a link lost
                // meanwhile reports connectionLost, and the next reconnect reports its own completion.
                if (callback is MqttCallbackExtended) main.post { if (client.isConnected) callback.connectComplete(reconnect, serverURI) }
            }

            override fun connectionLost(cause: Throwable?) {
                main.post { callback.connectionLost(cause) }
            }

            override fun messageArrived(topic: String?, message: MqttMessage?) {
                main.post { callback.messageArrived(topic, message) }
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {
                main.post { callback.deliveryComplete(token) }
            }
        })
    }

    fun setTraceEnabled(enabled: Boolean) {
        traceEnabled = enabled
    }

    fun setTraceCallback(handler: MqttTraceHandler?) {
        traceHandler = handler
    }

    private fun trace(message: String) {
        if (traceEnabled) traceHandler?.traceDebug(message)
    }

    private fun onMain(listener: IMqttActionListener?, action: String) = object : IMqttActionListener {
        override fun onSuccess(asyncActionToken: IMqttToken?) {
            trace("$action ok")
            // A connect counts only while the link still stands (see connectComplete)
            main.post { if (action != "connect" || client.isConnected) listener?.onSuccess(asyncActionToken) }
        }

        override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
            if (traceEnabled) traceHandler?.traceException("$action failed", exception as? Exception)
            main.post { listener?.onFailure(asyncActionToken, exception) }
        }
    }

    fun connect(options: MqttConnectOptions, userContext: Any?, callback: IMqttActionListener?): IMqttToken =
        client.connect(options, userContext, onMain(callback, "connect"))

    /** As the Android client's service does, a disconnect without a connection reports its failure to the callback. */
    fun disconnect(userContext: Any?, callback: IMqttActionListener?): IMqttToken? = try {
        client.disconnect(userContext, onMain(callback, "disconnect"))
    } catch (e: MqttException) {
        onMain(callback, "disconnect").onFailure(null, e)
        null
    }

    /** As the Android client's service does, a subscribe without a connection reports its failure to the callback. */
    fun subscribe(topic: String, qos: Int, userContext: Any?, callback: IMqttActionListener?): IMqttToken? = try {
        client.subscribe(topic, qos, userContext, onMain(callback, "subscribe $topic"))
    } catch (e: MqttException) {
        onMain(callback, "subscribe $topic").onFailure(null, e)
        null
    }

    /** The Android client unbinds its service here; this one holds no Android resources. */
    fun unregisterResources() {
        trace("unregisterResources")
    }

    /** As the Android client's service does, a close that Paho refuses (its client connected again) is traced, not thrown. */
    fun close() {
        try {
            client.close()
        } catch (e: MqttException) {
            if (traceEnabled) traceHandler?.traceException("close failed", e)
        }
    }
}
