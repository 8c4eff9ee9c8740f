// Stand-in for omRecorder OmRecorder: wav() records the transport's PCM into a WAV file; the RIFF header is
// written with the final sizes when recording stops.
package omrecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class OmRecorder {
    private OmRecorder() {
    }

    /**
     * Only the WAV recorder is offered here, while the library's OmRecorder also has pcm() for a
     * raw file with no header.
     */
    public static Recorder wav(PullTransport transport, File file) {
        return new Wav(transport, file);
    }

    private static final class Wav implements Recorder {
        private final PullTransport transport;
        private final File file;
        private Thread thread;
        private OutputStream out;

        Wav(PullTransport transport, File file) {
            this.transport = transport;
            this.file = file;
        }

        @Override public void startRecording() {
            try {
                out = new FileOutputStream(file);
                out.write(new byte[44]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            thread = new Thread(() -> {
                try {
                    transport.start(out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }, "omrecorder");
            thread.start();
        }

        @Override public void stopRecording() throws IOException {
            transport.stop();
            if (thread != null) {
                try {
                    thread.join(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                thread = null;
            }
            if (out == null) return;
            out.close();
            out = null;
            AudioRecordConfig config = transport.pullableSource().config();
            int channels = config instanceof AudioRecordConfig.Default ? ((AudioRecordConfig.Default) config).channels() : 1;
            int bits = config.bitsPerSample(), rate = config.frequency();
            try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
                int dataSize = (int) (wav.length() - 44);
                ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                h.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes()).put("fmt ".getBytes())
                        .putInt(16).putShort((short) 1).putShort((short) channels).putInt(rate)
                        .putInt(rate * channels * bits / 8).putShort((short) (channels * bits / 8))
                        .putShort((short) bits).put("data".getBytes()).putInt(dataSize);
                wav.seek(0);
                wav.write(h.array());
            }
        }
    }
}
