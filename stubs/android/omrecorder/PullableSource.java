// Stand-in for omRecorder PullableSource: the android.media.AudioRecord that audio is pulled from.
package omrecorder;

import android.media.AudioRecord;

public interface PullableSource {
    AudioRecordConfig config();

    int minimumBufferSize();

    AudioRecord preparedToBePulled();

    class Default implements PullableSource {
        private final AudioRecordConfig config;
        private final int minimumBufferSize;

        public Default(AudioRecordConfig config) {
            this.config = config;
            // The 320-byte floor is this stub's own; the library takes
            // AudioRecord.getMinBufferSize as returned.
            this.minimumBufferSize = Math.max(AudioRecord.getMinBufferSize(config.frequency(),
                    config.channelPositionMask(), config.audioEncoding()), 320);
        }

        @Override public AudioRecordConfig config() { return config; }

        @Override public int minimumBufferSize() { return minimumBufferSize; }

        @Override public AudioRecord preparedToBePulled() {
            return new AudioRecord(config.audioSource(), config.frequency(), config.channelPositionMask(),
                    config.audioEncoding(), minimumBufferSize);
        }
    }
}
