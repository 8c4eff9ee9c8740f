// Stand-in for the settings holder of the WebRTC APM wrapper (com.webrtc.audioprocessing.ApmViewModel):
// which processing stages and levels the Apm is set up with.
package com.webrtc.audioprocessing;

public class ApmViewModel {
    private boolean aecPC, aecMobile = true, aecExtendFilter, speechIntelligibilityEnhance, delayAgnostic, beamForming,
            nextGenerationAEC, experimentalNS, experimentalAGC, ns, vad, agc;
    private final boolean[] aecPCMode = new boolean[3], aecMobileMode = new boolean[5], nsMode = new boolean[4], agcMode = new boolean[3];
    private int agcTargetLevel = 3, agcCompressionGain = 9, aceBufferDelayMs = 150;

    public boolean getAecPC() { return aecPC; }
    public boolean getAecMobile() { return aecMobile; }
    public boolean getAecExtendFilter() { return aecExtendFilter; }
    public boolean getSpeechIntelligibilityEnhance() { return speechIntelligibilityEnhance; }
    public void setSpeechIntelligibilityEnhance(boolean v) { speechIntelligibilityEnhance = v; }
    public boolean getDelayAgnostic() { return delayAgnostic; }
    public boolean getBeamForming() { return beamForming; }
    public boolean getNextGenerationAEC() { return nextGenerationAEC; }
    public boolean getExperimentalNS() { return experimentalNS; }
    public boolean getExperimentalAGC() { return experimentalAGC; }
    public boolean getNs() { return ns; }
    public void setNs(boolean v) { ns = v; }
    public boolean getVad() { return vad; }
    public void setVad(boolean v) { vad = v; }
    public boolean getAgc() { return agc; }
    public void setAgc(boolean v) { agc = v; }
    public int getAgcTargetLevelInt() { return agcTargetLevel; }
    public int getAgcCompressionGainInt() { return agcCompressionGain; }
    public int getAceBufferDelayMs() { return aceBufferDelayMs; }

    public boolean getAecPCMode0() { return aecPCMode[0]; }
    public boolean getAecPCMode1() { return aecPCMode[1]; }
    public boolean getAecPCMode2() { return aecPCMode[2]; }
    public void setAecPCMode0(boolean v) { aecPCMode[0] = v; }
    public void setAecPCMode1(boolean v) { aecPCMode[1] = v; }
    public void setAecPCMode2(boolean v) { aecPCMode[2] = v; }

    public boolean getAecMobileMode0() { return aecMobileMode[0]; }
    public boolean getAecMobileMode1() { return aecMobileMode[1]; }
    public boolean getAecMobileMode2() { return aecMobileMode[2]; }
    public boolean getAecMobileMode3() { return aecMobileMode[3]; }
    public boolean getAecMobileMode4() { return aecMobileMode[4]; }
    public void setAecMobileMode0(boolean v) { aecMobileMode[0] = v; }
    public void setAecMobileMode1(boolean v) { aecMobileMode[1] = v; }
    public void setAecMobileMode2(boolean v) { aecMobileMode[2] = v; }
    public void setAecMobileMode3(boolean v) { aecMobileMode[3] = v; }
    public void setAecMobileMode4(boolean v) { aecMobileMode[4] = v; }

    public boolean getNsMode0() { return nsMode[0]; }
    public boolean getNsMode1() { return nsMode[1]; }
    public boolean getNsMode2() { return nsMode[2]; }
    public boolean getNsMode3() { return nsMode[3]; }

    public boolean getAgcMode0() { return agcMode[0]; }
    public boolean getAgcMode1() { return agcMode[1]; }
    public boolean getAgcMode2() { return agcMode[2]; }
    public void setAgcMode0(boolean v) { agcMode[0] = v; }
    public void setAgcMode1(boolean v) { agcMode[1] = v; }
    public void setAgcMode2(boolean v) { agcMode[2] = v; }
}
