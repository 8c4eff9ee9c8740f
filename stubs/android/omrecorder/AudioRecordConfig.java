// Stand-in for omRecorder (omrecorder.*) AudioRecordConfig: source, encoding, channels and rate of the
// android.media.AudioRecord the recorder opens.
package omrecorder;

import android.media.AudioFormat;

public interface AudioRecordConfig {
    int audioSource();

    int audioEncoding();

    int channelPositionMask();

    int frequency();

    byte bitsPerSample();

    class Default implements AudioRecordConfig {
        private final int audioSource, audioEncoding, channelPositionMask, frequency;

        public Default(int audioSource, int audioEncoding, int channelPositionMask, int frequency) {
            this.audioSource = audioSource;
            this.audioEncoding = audioEncoding;
            this.channelPositionMask = channelPositionMask;
            this.frequency = frequency;
        }

        @Override public int audioSource() { return audioSource; }

        @Override public int audioEncoding() { return audioEncoding; }

        @Override public int channelPositionMask() { return channelPositionMask; }

        @Override public int frequency() { return frequency; }

        @Override public byte bitsPerSample() {
            return (byte) (audioEncoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16);
        }

        byte channels() {
            return (byte) (channelPositionMask == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1);
        }
    }
}
