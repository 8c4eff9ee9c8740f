// Stand-in for omRecorder PullTransport: pulls buffers from the source's AudioRecord into an output stream
// until stopped, handing each chunk to the listener (on the recording thread).
package omrecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import java.io.IOException;
import java.io.OutputStream;

public interface PullTransport {
    void start(OutputStream outputStream) throws IOException;

    void stop();

    PullableSource pullableSource();

    interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    class Default implements PullTransport {
        private final PullableSource source;
        private final OnAudioChunkPulledListener listener;
        private volatile boolean pull;

        public Default(PullableSource source, OnAudioChunkPulledListener listener) {
            this.source = source;
            this.listener = listener;
        }

        @Override public PullableSource pullableSource() { return source; }

        @Override public void start(OutputStream outputStream) throws IOException {
            AudioRecord record = source.preparedToBePulled();
            pull = true;
            try {
                record.startRecording();
                byte[] buffer = new byte[source.minimumBufferSize()];
                AudioRecordConfig config = source.config();
                long bytesPerSecond = (long) config.frequency() * config.bitsPerSample() / 8
                        * (config.channelPositionMask() == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1);
                long start = System.nanoTime(), total = 0;
                while (pull) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read < 0) break;
                    if (read == 0) continue;
                    // The library posts each chunk to the main thread, but here the listener runs
                    // on the recording thread before the next read reuses the same buffer.
                    if (listener != null) listener.onAudioChunkPulled(new AudioChunk.Bytes(buffer, read, config.bitsPerSample()));
                    outputStream.write(buffer, 0, read);
                    // keeps to real time where the source does not block (an emulated AudioRecord)
                    total += read;
                    long ahead = total * 1000 / bytesPerSecond - (System.nanoTime() - start) / 1_000_000;
                    if (ahead > 0) try {
                        Thread.sleep(ahead);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            } finally {
                if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) record.stop();
                record.release();
            }
        }

        @Override public void stop() {
            pull = false;
        }
    }
}
