package stubs.device;

import java.util.Map;

/**
 * Stands in for the W0001 doorbell's side of sound-wave pairing. The app plays the Wi-Fi and the
 * pairing token as tones (doorbell/WifiSoundPairer, VoicePlayer), and a doorbell in pairing mode
 * hears them; this host keeps no audio samples, so nothing here can hear the tone. Put in pairing
 * mode, the stand-in instead takes the token the app just created from the cloud stand-in
 * (device/pairing_token) and binds with it as kind 1, then answers P2P as that doorbell.
 */
public final class StandInDoorbell {
    private final Pairing pairing;
    private final String sn = Pairing.newSn(1);

    public StandInDoorbell(Pairing pairing) {
        this.pairing = pairing;
    }

    /** The doorbell in pairing mode, after the app played its tone: the bound info, or null when refused. */
    public Map<?, ?> pairingMode() {
        String token = pairing.token(null);
        return token == null ? null : pairing.bind(token, sn, 1);
    }
}
