/*
 * Declares an Android MQTT client type that only forwards its constructor arguments to
 * MqttAndroidClient.
 */
package com.belvivik.android.store.network.mqtt

import android.content.Context
import org.eclipse.paho.android.service.MqttAndroidClient

class CustomMqttClient(context: Context?, serverURI: String?, clientId: String?) :
    MqttAndroidClient(context, serverURI, clientId)
