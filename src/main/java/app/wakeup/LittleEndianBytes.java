/*
 * Converts between Java numbers and little-endian byte arrays, lowest byte first.
 */
package app.wakeup;

/**
 * Byte conversions of the legacy camera link (PacketCodec): little-endian, as the cameras are.
 */
public class LittleEndianBytes {
    public static byte[] intToBytes(int value) {
        // Example: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static int bytesToInt(byte[] b) {
        // Reads b[0] to b[3]; the & 0xFF stops sign extension, so {(byte)0xFF, 0, 0, 0} gives 255.
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    public static short bytesToShort(byte[] b) {
        return (short) ((b[0] & 0xFF) | (b[1] & 0xFF) << 8);
    }

    public static long bytesToLong(byte[] b) {
        long value = 0;
        // Takes any length; b[0] ends up lowest, and an empty array gives 0.
        for (int i = b.length - 1; i >= 0; i--) value = value << 8 | (b[i] & 0xFF);
        return value;
    }

    public static int getHighNibble(byte b) {
        // The 0x0F mask removes sign extension: (byte)0xA5 gives 10.
        return (b >> 4) & 0x0F;
    }

    public static int getHighBit(byte b, int bit) {
        return (b >> bit) & 1;
    }
}
