/*
 * Plays and records mono 16-bit PCM at 8 kHz and hands captured audio to the callback in fixed
 * 640-byte frames. The echo cancellation type is fixed at construction. It picks the recording
 * source and decides whether played and captured frames pass through one shared RtcEchoCanceler.
 * The AudioTrack and AudioRecord are built lazily on first use. start() must put the track into
 * the playing state before play() writes anything, and startRecording() runs a reader thread until
 * recording stops.
 */
package com.belvivik.media

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder.AudioSource
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import kotlin.concurrent.thread
import kotlin.properties.Delegates

/**
 * Audio settings used for playback and recording:
 *
 * | -------------------------| --------|
 * | Audio format             | PCM s16 |
 * | Channel                  | Mono    |
 * | Sample rate              | 8K      |
 * | Frame/packet duration    | 40ms    |
 * | Frame/packet byte size   | 640     |
 */
class AudioEngine(private val callback: Callback, private val echoCancellationType: EchoCancellationType = EchoCancellationType.SYSTEM) {

    enum class EchoCancellationType {
        NONE, SYSTEM, CUSTOM
    }

    interface Callback {
        fun onRecord(data: ByteArray)
    }

    private val audioTrack by lazy {
        AudioTrack(
            AudioManager.STREAM_MUSIC,
            SAMPLE_RATE,
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
            AudioTrack.MODE_STREAM
        )
    }

    private val audioRecord by lazy {
        // Set as the record is first built, so stopRecording can tell whether it exists without
        // building it.
        isAudioRecordInitialized = true
        // SYSTEM records from the voice-communication source so the platform's voice processing
        // applies; NONE and CUSTOM take the plain microphone.
        val audioSource = when (echoCancellationType) {
            EchoCancellationType.NONE,
            EchoCancellationType.CUSTOM -> AudioSource.MIC
            EchoCancellationType.SYSTEM -> AudioSource.VOICE_COMMUNICATION
        }
        AudioRecord(
            audioSource,
            SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        ).apply {
            // Logs whether echo cancellation, noise suppression and gain control are active on
            // this record's session.
            LogUtils.vTag(TAG, getDebugDescription())
        }
    }

    /**
     * Used only in CUSTOM mode: render filters outgoing frames and capture filters incoming ones.
     */
    private val echoCanceler: RtcEchoCanceler by lazy { RtcEchoCanceler() }

    init {
        // Logs whether the device offers each audio effect at all, separately from whether it is
        // active on a session.
        LogUtils.vTag(TAG, "AcousticEchoCanceler(isAvailable: ${AcousticEchoCanceler.isAvailable()}}")
        LogUtils.vTag(TAG, "NoiseSuppressor(isAvailable: ${NoiseSuppressor.isAvailable()}}")
        LogUtils.vTag(TAG, "AutomaticGainControl(isAvailable: ${AutomaticGainControl.isAvailable()}}")
    }

    private var isAudioRecordInitialized = false

    var volume: Float by Delegates.observable(1f) { _, _, new ->
        audioTrack.setVolume(new)
    }

    /**
     * The value multiplies the sample rate: for example, 1.5 gives an output rate of 12000 Hz.
     */
    var playbackRate: Float by Delegates.observable(1f) { _, _, new ->
        audioTrack.playbackRate = (SAMPLE_RATE * new).toInt() // Setting different playback speed
    }

    fun play(data: ByteArray) {
        // Frames that arrive before start() or after stop() are dropped without being written.
        if (audioTrack.state == AudioTrack.STATE_INITIALIZED && audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING) {
            when (echoCancellationType) {
                EchoCancellationType.NONE,
                EchoCancellationType.SYSTEM -> audioTrack.write(data, 0, data.size)

                // A null result from render means nothing is written for this frame.
                EchoCancellationType.CUSTOM -> echoCanceler.render(data)?.let { audioTrack.write(it, 0, it.size) }
            }
        }
    }

    fun start() {
        // Acts only from the stopped state, so repeated calls do nothing while the track is
        // playing.
        if (audioTrack.state == AudioTrack.STATE_INITIALIZED && audioTrack.playState == AudioTrack.PLAYSTATE_STOPPED) {
            audioTrack.play()
        }
    }

    // Make sure to grant audio permission first
    @SuppressLint("MissingPermission")
    fun startRecording() {
        // The guard keeps a second reader thread from starting while one is already recording.
        if (audioRecord.state == AudioRecord.STATE_INITIALIZED && audioRecord.recordingState == AudioRecord.RECORDSTATE_STOPPED) {
            audioRecord.startRecording()
            thread(name = "com.belvivik.wuuk.AudioRecord") {
                val buffer = ByteArray(BYTES_PER_FRAME)
                // The loop ends once stopRecording or stop changes the record's state.
                while (audioRecord.state == AudioRecord.STATE_INITIALIZED && audioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                    val read = audioRecord.read(buffer, 0, BYTES_PER_FRAME)
                    Log.d(TAG, "record: $read")
                    // Short reads and negative error codes are skipped, so only full frames reach
                    // the callback.
                    if (read < BYTES_PER_FRAME) continue
                    when (echoCancellationType) {
                        EchoCancellationType.NONE,
                        EchoCancellationType.SYSTEM -> callback.onRecord(buffer)

                        EchoCancellationType.CUSTOM -> echoCanceler.capture(buffer)?.let { callback.onRecord(it) }
                    }
                }
            }
        }
    }

    /**
     * Once released, the track and record are no longer initialized, so start, play and
     * startRecording all do nothing afterwards.
     */
    fun stop() {
        if (audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.stop()
        }
        if (audioTrack.state == AudioTrack.STATE_INITIALIZED) {
            audioTrack.release()
        }
        echoCanceler.release()
        if (audioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop()
        }
        if (audioRecord.state == AudioRecord.STATE_INITIALIZED) {
            audioRecord.release()
        }
    }

    fun stopRecording() {
        // Checking the flag first avoids creating an AudioRecord just to stop it.
        if (isAudioRecordInitialized && audioRecord.state == AudioRecord.STATE_INITIALIZED && audioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop()
        }
    }

    companion object {
        private const val TAG = "AudioEngine"
        private const val SAMPLE_RATE = 8000
        /**
         * 8000 samples per second × 2 bytes × 0.04 s = 640 bytes per frame.
         */
        private const val BYTES_PER_FRAME = 640
    }
}

private fun AudioRecord.getDebugDescription(): String {
    var description = "AudioRecord("
    description += "audioSource: $audioSource, "
    // Each effect is created on the session, its enabled flag is read and the effect is released;
    // the value is null when the effect cannot be created.
    description += "aec: ${AcousticEchoCanceler.create(audioSessionId)?.let { effect -> effect.enabled.also { effect.release() } }}, "
    description += "ns: ${NoiseSuppressor.create(audioSessionId)?.let { effect -> effect.enabled.also { effect.release() } }}, "
    description += "agc: ${AutomaticGainControl.create(audioSessionId)?.let { effect -> effect.enabled.also { effect.release() } }}"
    description += ")"
    return description
}
