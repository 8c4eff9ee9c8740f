// Stand-in for omRecorder AudioChunk: one buffer of pulled PCM samples.
package omrecorder;

public interface AudioChunk {
    /** Peak level of the chunk in dB (20 log10 of the peak sample; 0 for silence). */
    double maxAmplitude();

    byte[] toBytes();

    int readCount();

    class Bytes implements AudioChunk {
        private final byte[] bytes;
        private final int readCount;
        private final int bitsPerSample;

        public Bytes(byte[] bytes, int readCount, int bitsPerSample) {
            this.bytes = bytes;
            this.readCount = readCount;
            this.bitsPerSample = bitsPerSample;
        }

        @Override public double maxAmplitude() {
            int peak = 0;
            if (bitsPerSample == 8) {
                for (int i = 0; i < readCount; i++) peak = Math.max(peak, Math.abs((bytes[i] & 0xff) - 128));
            } else {
                for (int i = 0; i + 1 < readCount; i += 2)
                    peak = Math.max(peak, Math.abs((short) ((bytes[i] & 0xff) | (bytes[i + 1] << 8))));
            }
            return peak > 0 ? 20 * Math.log10(peak) : 0;
        }

        @Override public byte[] toBytes() { return bytes; }

        @Override public int readCount() { return readCount; }
    }
}
