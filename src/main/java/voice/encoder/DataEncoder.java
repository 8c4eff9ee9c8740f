package voice.encoder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import encoding.StringEncoder;

/**
 * Encodes the Wi-Fi credentials of the sound-wave pairing into tone symbols for VoicePlayer.
 *
 * A message is sent as frames, one per string: START, then the frame bytes as hex nibbles (one
 * tone each, 0-f), then END. The frame bytes are the length, the data and an XOR checksum. A
 * symbol equal to the tone sent before it is sent as REPEAT instead (REPEAT means "the symbol
 * before"), so no two tones in a row are the same. Nineteen tones in all: 16 nibbles, START,
 * END, REPEAT (VoicePlayer.setFreqs).
 */
public final class DataEncoder {
    /** Symbol alphabet; a symbol's index is the index of its frequency. */
    public static final String SYMBOLS = "0123456789abcdefSER";
    public static final char START = 'S';
    public static final char END = 'E';
    public static final char REPEAT = 'R';

    private static StringEncoder stringEncoder;

    private DataEncoder() {
    }

    public static void setStringEncoder(StringEncoder encoder) {
        stringEncoder = encoder;
    }

    /** The header frame, then the payload frame. */
    public static String encodeSSIDWiFi(String header, String payload) {
        return encodeFrame(bytes(header)) + encodeFrame(bytes(payload));
    }

    private static byte[] bytes(String text) {
        if (text == null) text = "";
        return stringEncoder != null ? stringEncoder.encode(text) : text.getBytes(StandardCharsets.UTF_8);
    }

    static String encodeFrame(byte[] data) {
        if (data.length > 255) throw new IllegalArgumentException("frame longer than 255 bytes");
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(data.length);
        int check = data.length;
        for (byte b : data) {
            frame.write(b);
            check ^= b & 0xff;
        }
        frame.write(check);

        StringBuilder out = new StringBuilder().append(START);
        char last = START;
        for (byte b : frame.toByteArray()) {
            for (int nibble : new int[]{(b >> 4) & 0xf, b & 0xf}) {
                char c = SYMBOLS.charAt(nibble);
                last = c == last ? REPEAT : c;
                out.append(last);
            }
        }
        return out.append(END).toString();
    }
}
