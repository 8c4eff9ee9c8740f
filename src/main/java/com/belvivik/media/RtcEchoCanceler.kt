/*
 * Runs 16-bit little-endian PCM through the WebRTC audio processing module for echo cancellation,
 * noise suppression, gain control and voice detection. Construction fills the settings in vm,
 * derives numeric levels from its mode flags, and then configures _apm. render feeds the far-end
 * signal and capture processes the microphone signal, both working frame by frame on a short array
 * converted from the input bytes and back. release closes _apm.
 */
package com.belvivik.media

import com.webrtc.audioprocessing.Apm
import com.webrtc.audioprocessing.ApmViewModel
import java.nio.ByteBuffer
import java.nio.ByteOrder

class RtcEchoCanceler {
    lateinit var _apm: Apm
    private var _agcLevel = 0
    private var _nsLevel = 0
    private var _aecPCLevel = 0
    private var _aecMobileLevel = 0
    /**
     * Frames are 80 samples long, and leftover samples that do not fill a frame are never passed
     * on. With 200 samples, two frames are processed and the last 40 samples are returned as they
     * came in.
     */
    private val frameSize = 80

    lateinit var vm : ApmViewModel

    init {
        initApm()
        // These assignments run after initApm has already read the levels. _apm therefore keeps
        // the values getLevels derived; only the fields change.
        _nsLevel = 2
        _aecPCLevel = 2
        _aecMobileLevel = 2
    }

    private fun bytesToShort(bs: ByteArray?): ShortArray? {
        val s: ShortArray
        val bb: ByteBuffer
        if (bs == null) {
            return null
        }
        // An odd byte count drops the last byte, so 161 bytes give 80 shorts.
        s = ShortArray(bs.size / 2)
        bb = ByteBuffer.wrap(bs).order(ByteOrder.LITTLE_ENDIAN)
        bb.asShortBuffer().get(s)
        return s
    }

    private fun shortToBytes(ss: ShortArray?): ByteArray? {
        val b: ByteArray
        val bb: ByteBuffer
        if (ss == null) {
            return null
        }
        // Uses the same little-endian order as bytesToShort, so a round trip keeps the byte
        // layout.
        b = ByteArray(ss.size * 2)
        bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN)
        bb.asShortBuffer().put(ss)
        return b
    }

    /**
     * In each group the first true mode flag sets the level. If no flag in a group is true, that
     * level keeps its previous value.
     */
    private fun getLevels() {
        if (vm.getAecPCMode0()) {
            _aecPCLevel = 0
        } else if (vm.getAecPCMode1()) {
            _aecPCLevel = 1
        } else if (vm.getAecPCMode2()) {
            _aecPCLevel = 2
        }
        if (vm.getAecMobileMode0()) {
            _aecMobileLevel = 0
        } else if (vm.getAecMobileMode1()) {
            _aecMobileLevel = 1
        } else if (vm.getAecMobileMode2()) {
            _aecMobileLevel = 2
        } else if (vm.getAecMobileMode3()) {
            _aecMobileLevel = 3
        } else if (vm.getAecMobileMode4()) {
            _aecMobileLevel = 4
        }
        if (vm.getNsMode0()) {
            _nsLevel = 0
        } else if (vm.getNsMode1()) {
            _nsLevel = 1
        } else if (vm.getNsMode2()) {
            _nsLevel = 2
        } else if (vm.getNsMode3()) {
            _nsLevel = 3
        }
        if (vm.getAgcMode0()) {
            _agcLevel = 0
        } else if (vm.getAgcMode1()) {
            _agcLevel = 1
        } else if (vm.getAgcMode2()) {
            _agcLevel = 2
        }
    }

    /**
     * The flags set here choose one mode per group before getLevels reads them: mobile mode 3, PC
     * mode 2 and AGC mode 1.
     */
    private fun initApm() {
        vm = ApmViewModel()
        vm.setSpeechIntelligibilityEnhance(true)
        vm.setAecMobileMode0(false)
        vm.setAecMobileMode1(false)
        vm.setAecMobileMode2(false)
        vm.setAecMobileMode3(true)
        vm.setAecMobileMode4(false)
        vm.setNs(true)
        vm.setAecPCMode0(false)
        vm.setAecPCMode1(false)
        vm.setAecPCMode2(true)
        vm.setAgc(true)
        vm.setAgcMode0(false)
        vm.setAgcMode1(true)
        vm.setAgcMode2(false)
        vm.setVad(true)
        getLevels()
        try {
            // Any exception during setup is logged and otherwise ignored. If the constructor throws,
            // _apm stays uninitialized and capture() throws at SetStreamDelay.
            _apm = Apm(vm.getAecExtendFilter(), vm.getSpeechIntelligibilityEnhance(), vm.getDelayAgnostic(), vm.getBeamForming(), vm.getNextGenerationAEC(), vm.getExperimentalNS(), vm.getExperimentalAGC())

            // At most one echo canceller is switched on: the PC one if its flag is set, otherwise
            // the mobile one. Each level indexes an enum's values(), so a level past the last
            // constant throws into the catch and skips the remaining setup.
            if (vm.getAecPC()) {
                _apm.AECClockDriftCompensation(false)
                _apm.AECSetSuppressionLevel(Apm.AEC_SuppressionLevel.values()[_aecPCLevel])
                _apm.AEC(true)
            } else if (vm.getAecMobile()) {
                _apm.AECMSetSuppressionLevel(Apm.AECM_RoutingMode.values()[_aecMobileLevel])
                _apm.AECM(true)
            }
            _apm.NSSetLevel(Apm.NS_Level.values()[_nsLevel])
            _apm.NS(vm.getNs())
            _apm.VAD(vm.getVad())

            // The AGC limits, mode, target, gain and limiter are all set before AGC is switched
            // on.
            if (vm.getAgc()) {
                _apm.AGCSetAnalogLevelLimits(0, 255)
                _apm.AGCSetMode(Apm.AGC_Mode.values()[_agcLevel])
                _apm.AGCSetTargetLevelDbfs(vm.getAgcTargetLevelInt())
                _apm.AGCSetcompressionGainDb(vm.getAgcCompressionGainInt())
                _apm.AGCEnableLimiter(true)
                _apm.AGC(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun render(data: ByteArray): ByteArray? {
        var audioBuffer: ShortArray? = bytesToShort(data)
        var offset = 0
        if (audioBuffer == null) {
            return audioBuffer
        }
        // Each full frame is handed to _apm at its offset within the one shared array. The result
        // is that array after all the calls, converted back to bytes.
        val buffers = audioBuffer.size / frameSize
        for (i in 0 until buffers) {
            offset = i * frameSize
            try {
                _apm.ProcessRenderStream(audioBuffer, offset)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return shortToBytes(audioBuffer)
    }

    fun capture(buffer: ByteArray): ByteArray? {
        val audioBuffer = bytesToShort(buffer)!!
        val buffers = audioBuffer.size / frameSize
        // The analog level restarts at 200 on every call. Within a call it carries over: the level
        // read after one frame is supplied before the next.
        var analogLevel = 200
        for (i in 0 until buffers) {
            val offset = i * frameSize
            // The delay is read from vm and set before every frame, so a change there takes effect
            // on the next frame.
            val streamDelay = vm.getAceBufferDelayMs()
            _apm.SetStreamDelay(streamDelay)
            // Exceptions in a frame are dropped without logging, and the loop continues with the
            // next frame.
            try {
                if (vm.getAgc()) {
                    _apm.AGCSetStreamAnalogLevel(analogLevel)
                }
                _apm.ProcessCaptureStream(audioBuffer, offset)
                if (vm.getAgc()) analogLevel = _apm.AGCStreamAnalogLevel()
                if (vm.getVad()) _apm.VADHasVoice()
            } catch (e: Exception) {
            }
        }
        return shortToBytes(audioBuffer)
    }

    fun release() {
        _apm.close()
    }

}
