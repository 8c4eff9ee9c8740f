package com.belvivik.android.store.service

import android.content.Context
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * Rings (the phone's ringtone) and vibrates while a doorbell call waits to be answered. One
 * instance per process; CallForegroundService drives it from a single worker thread.
 */
class CallAlert private constructor(context: Context) {

    private val ringtone: Ringtone? = RingtoneManager.getRingtone(
        context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
    )?.apply {
        audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) isLooping = true
    }

    @Suppress("DEPRECATION")
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

    fun start() {
        ringtone?.play()
        // Repeats 1 s on / 1 s off until stopped.
        vibrator?.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 1000, 1000), 0))
    }

    fun stop() {
        ringtone?.stop()
        vibrator?.cancel()
    }

    fun release() {
        stop()
        synchronized(CallAlert::class.java) { instance = null }
    }

    companion object {
        private var instance: CallAlert? = null

        fun getInstance(context: Context): CallAlert = synchronized(CallAlert::class.java) {
            instance ?: CallAlert(context.applicationContext).also { instance = it }
        }
    }
}
