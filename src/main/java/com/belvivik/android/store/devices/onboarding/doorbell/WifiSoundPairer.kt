/*
 * Plays a token and Wi-Fi credentials through a VoicePlayer that is set up once with a fixed
 * frequency table. WifiPayloadBuilder builds the payload, and DataEncoder encodes it with a UTF-8
 * string encoder. The caller's end callback is kept until playback ends or stopPlaying clears it.
 */
package com.belvivik.android.store.devices.onboarding.doorbell

import encoding.StringEncoder
import voice.encoder.DataEncoder
import voice.encoder.VoicePlayer
import voice.encoder.VoicePlayerListener

class WifiSoundPairer {

    private val player = VoicePlayer()

    init {
        // Builds 19 values that step by 150: 12000, 12150, up to 14700.
        val freqs = IntArray(19)
        var f = 12000
        for (i in 0 until 19) {
            freqs[i] = f
            f += 150
        }
        player.setFreqs(freqs)

        player.setListener(object : VoicePlayerListener {
            override fun onPlayStart(player: VoicePlayer) {
            }

            override fun onPlayEnd(player: VoicePlayer) {
                onPlayEnd?.invoke()
            }
        })
    }

    /**
     * Initialized after the init block, which is fine because the listener reads it only when
     * playback ends.
     */
    private var onPlayEnd: (() -> Unit)? = null

    /**
     * Converts strings as UTF-8 and falls back to the platform default charset if that throws.
     */
    class SsidStringEncoder : StringEncoder {
        override fun encode(data: String): ByteArray {
            return try {
                data.toByteArray(Charsets.UTF_8)
            } catch (e: Exception) {
                e.printStackTrace()
                data.toByteArray()
            }
        }

        override fun decode(data: ByteArray, offset: Int, length: Int): String {
            return try {
                String(data, offset, length, Charsets.UTF_8)
            } catch (e: Exception) {
                e.printStackTrace()
                String(data, offset, length)
            }
        }
    }

    fun playWifiCredentials(token: String, ssid: String, pwd: String, onPlayEnd: () -> Unit) {
        val payload = WifiPayloadBuilder.buildPayload(token, ssid, pwd)

        // The encoder is set globally on DataEncoder before each encode.
        DataEncoder.setStringEncoder(SsidStringEncoder())
        val data = DataEncoder.encodeSSIDWiFi(payload.header, payload.payload)
        this.onPlayEnd = onPlayEnd
        player.play(data, 1, 1000)
    }

    fun stopPlaying() {
        // Cleared before stop(), so an end event caused by stopping finds no callback to run.
        onPlayEnd = null
        player.stop()
    }

    companion object {

    }
}
