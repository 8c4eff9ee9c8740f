package app.camera.frame;

/**
 * One packet header of the legacy camera link, as PacketCodec.parseResponse reads it. For a
 * reply, extra (bytes 14..15) carries the command and headerLength (bytes 12..13) the length of
 * the payload that follows the 24-byte header.
 */
public class FrameInfo {
    public int magic;
    public int protocolVersion;
    public int type;
    public int subType;
    public int lowNibble;
    public int sequence;
    public int highBit;
    public int length;
    public int extra;
    public int width;
    public int height;
    public long timestamp;
    public int headerLength;
    public final int[] sizes = new int[2];

    public void setLowNibble(int value) {
        lowNibble = value;
    }
}
