package voice.encoder;

/** Told on the main thread when a VoicePlayer starts and when it has played all rounds. */
public interface VoicePlayerListener {
    void onPlayStart(VoicePlayer player);

    void onPlayEnd(VoicePlayer player);
}
