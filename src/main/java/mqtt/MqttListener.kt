package mqtt

/**
 * Receives each message of the subscribed topic as text.
 */
interface MqttListener {
    fun onMessage(topic: String, message: String)
}
