// Stand-in for the WebRTC audio-processing (APM) JNI wrapper com.webrtc.audioprocessing.Apm. No served
// library does echo cancellation, noise suppression or gain control, so frames pass through unchanged;
// the settings are kept, the analog AGC level is handed back as set, and voice activity is an energy
// check of the last capture frame.
package com.webrtc.audioprocessing;

public class Apm {
    public enum AEC_SuppressionLevel { LowSuppression, ModerateSuppression, HighSuppression }

    public enum AECM_RoutingMode { QuietEarpieceOrHeadset, Earpiece, LoudEarpiece, Speakerphone, LoudSpeakerphone }

    public enum NS_Level { Low, Moderate, High, VeryHigh }

    public enum AGC_Mode { AdaptiveAnalog, AdaptiveDigital, FixedDigital }

    private static final int FRAME = 80;
    private boolean aec, aecm, ns, vad, agc, limiter, driftCompensation, hasVoice;
    private AEC_SuppressionLevel aecLevel;
    private AECM_RoutingMode aecmMode;
    private NS_Level nsLevel;
    private AGC_Mode agcMode;
    private int minLevel, maxLevel = 255, analogLevel, targetLevelDbfs, compressionGainDb, streamDelayMs;

    public Apm(boolean aecExtendFilter, boolean speechIntelligibilityEnhance, boolean delayAgnostic,
               boolean beamForming, boolean nextGenerationAec, boolean experimentalNs, boolean experimentalAgc) {
    }

    public void AECClockDriftCompensation(boolean enable) { driftCompensation = enable; }

    public void AECSetSuppressionLevel(AEC_SuppressionLevel level) { aecLevel = level; }

    public void AEC(boolean enable) { aec = enable; }

    public void AECMSetSuppressionLevel(AECM_RoutingMode mode) { aecmMode = mode; }

    public void AECM(boolean enable) { aecm = enable; }

    public void NSSetLevel(NS_Level level) { nsLevel = level; }

    public void NS(boolean enable) { ns = enable; }

    public void VAD(boolean enable) { vad = enable; }

    public void AGCSetAnalogLevelLimits(int minimum, int maximum) {
        minLevel = minimum;
        maxLevel = maximum;
    }

    public void AGCSetMode(AGC_Mode mode) { agcMode = mode; }

    public void AGCSetTargetLevelDbfs(int level) { targetLevelDbfs = level; }

    public void AGCSetcompressionGainDb(int gain) { compressionGainDb = gain; }

    public void AGCEnableLimiter(boolean enable) { limiter = enable; }

    public void AGC(boolean enable) { agc = enable; }

    public void SetStreamDelay(int delayMs) { streamDelayMs = delayMs; }

    public void AGCSetStreamAnalogLevel(int level) { analogLevel = Math.max(minLevel, Math.min(maxLevel, level)); }

    public int AGCStreamAnalogLevel() { return analogLevel; }

    /** Far-end frame of 80 samples at offset: passed through. */
    public void ProcessRenderStream(short[] frame, int offset) {
        if (offset < 0 || offset + FRAME > frame.length) throw new IllegalArgumentException("frame out of range");
    }

    /** Near-end frame of 80 samples at offset: passed through; sets the voice-activity flag. */
    public void ProcessCaptureStream(short[] frame, int offset) {
        if (offset < 0 || offset + FRAME > frame.length) throw new IllegalArgumentException("frame out of range");
        long energy = 0;
        for (int i = offset; i < offset + FRAME; i++) energy += frame[i] * frame[i];
        hasVoice = vad && energy / FRAME > 100 * 100;
    }

    public boolean VADHasVoice() { return hasVoice; }

    public void close() {
    }
}
