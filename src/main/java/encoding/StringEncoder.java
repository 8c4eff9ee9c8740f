package encoding;

/**
 * Turns the text of a sound-wave message into bytes and back. DataEncoder uses the encoder set on
 * it for every string it encodes, so the caller picks the charset.
 */
public interface StringEncoder {
    byte[] encode(String data);

    String decode(byte[] data, int offset, int length);
}
