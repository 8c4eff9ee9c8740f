package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays DataEncoder symbols as tones through an AudioTrack (16-bit mono PCM, 44.1 kHz): each
 * symbol is a sine of its frequency (setFreqs, index = DataEncoder.SYMBOLS index) for
 * TONE_MS, with short fades so the tone edges do not click. play() runs on its own thread;
 * the listener is told on the main thread.
 */
public class VoicePlayer {
    static final int SAMPLE_RATE = 44100;
    static final int TONE_MS = 50;
    private static final int FADE_SAMPLES = SAMPLE_RATE * 5 / 1000;

    private int[] freqs = new int[0];
    private VoicePlayerListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean playing;
    private Thread thread;

    public void setFreqs(int[] freqs) {
        this.freqs = freqs.clone();
    }

    public void setListener(VoicePlayerListener listener) {
        this.listener = listener;
    }

    /** Plays text playCount times with muteIntervalMs of silence after each round. */
    public synchronized void play(final String text, final int playCount, final int muteIntervalMs) {
        stop();
        final short[] tones = render(text);
        playing = true;
        thread = new Thread(() -> {
            int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minBuffer, 4096), AudioTrack.MODE_STREAM);
            notifyListener(true);
            try {
                track.play();
                short[] silence = new short[SAMPLE_RATE * Math.max(muteIntervalMs, 0) / 1000];
                for (int round = 0; round < playCount && playing; round++) {
                    write(track, tones);
                    write(track, silence);
                }
                track.stop();
            } catch (IllegalStateException e) {
                // the track was not initialised (no audio output): nothing to play
            } finally {
                track.release();
                playing = false;
                notifyListener(false);
            }
        }, "VoicePlayer");
        thread.start();
    }

    public void stop() {
        playing = false;
        Thread t = thread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        thread = null;
    }

    /** The PCM samples of all symbols; a symbol without a frequency is skipped. */
    short[] render(String text) {
        int toneSamples = SAMPLE_RATE * TONE_MS / 1000;
        short[] out = new short[text.length() * toneSamples];
        int pos = 0;
        for (int i = 0; i < text.length(); i++) {
            int index = DataEncoder.SYMBOLS.indexOf(text.charAt(i));
            if (index < 0 || index >= freqs.length) continue;
            double step = 2 * Math.PI * freqs[index] / SAMPLE_RATE;
            for (int n = 0; n < toneSamples; n++) {
                double gain = Math.min(1.0, Math.min(n, toneSamples - 1 - n) / (double) FADE_SAMPLES);
                out[pos++] = (short) (Math.sin(step * n) * gain * Short.MAX_VALUE * 0.8);
            }
        }
        return java.util.Arrays.copyOf(out, pos);
    }

    private void write(AudioTrack track, short[] samples) {
        int offset = 0;
        while (offset < samples.length && playing) {
            int n = track.write(samples, offset, Math.min(2048, samples.length - offset));
            if (n <= 0) break;
            offset += n;
        }
    }

    private void notifyListener(final boolean start) {
        final VoicePlayerListener l = listener;
        if (l == null) return;
        mainHandler.post(() -> {
            if (start) l.onPlayStart(this);
            else l.onPlayEnd(this);
        });
    }
}
