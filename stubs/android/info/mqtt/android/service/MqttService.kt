// Stand-in for the hannesa2 Paho Android MqttService (the manifest entry of the client): the stand-in
// MqttAndroidClient talks to the broker itself, so nothing binds to this service.
package info.mqtt.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

class MqttService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
