/*
 * Converts between camera wire packets and Java values: parseResponse reads a received header into
 * a FrameInfo, the build*Command/Request methods produce JSON payloads tagged with the camera
 * serial, and the packet builders put such payloads behind a binary header. The static fields are
 * shared state that steers every call. useNewProtocol, set by detectProtocol, picks the header
 * layout in parseResponse, buildQueryPacket, buildDataPacket and buildCommandPacket. cameraSn, set
 * by setCameraSn, is copied into each JSON payload, and deviceModel picks the volume key. So
 * detectProtocol and setCameraSn should run before any packet is built or parsed, or the defaults
 * false and null apply.
 */
package app.camera.protocol;

import app.camera.frame.FrameInfo;
import app.log.AppLog;
import app.wakeup.LittleEndianBytes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encoder/decoder for camera wire packets.
 * Builds JSON-based protocol packets and wraps/unwraps binary header packets.
 */
public abstract class PacketCodec {

    /**
     * Defaults to false, which selects the older layouts; within this class only detectProtocol
     * assigns it.
     */
    public static boolean useNewProtocol;
    /**
     * Only read, by buildVolumeCommand; this class never assigns it, and while it is null the
     * "volume" key is used.
     */
    public static String deviceModel;
    /**
     * Read by createBaseJson on every JSON build, so changing it affects all payloads built
     * afterwards.
     */
    public static String cameraSn;

    public static void setCameraSn(String sn) {
        cameraSn = sn;
    }

    public static void detectProtocol(String model) {
        // A null model counts as the older protocol; for example "DDMPP-01" sets true, while
        // "ddmpp" or null sets false because the prefix test is case-sensitive.
        useNewProtocol = model != null && model.startsWith("DDMPP");
    }

    /**
     * Reads fixed byte offsets and returns null when the magic word does not match. In the new
     * layout the packet needs at least 22 bytes, and in the old layout at least 24, because the
     * 8-byte timestamp ends at byte 23; shorter arrays make System.arraycopy throw.
     */
    public static FrameInfo parseResponse(byte[] packet) {
        FrameInfo frameInfo;
        int headerLength;
        if (useNewProtocol) {
            frameInfo = new FrameInfo();
            byte[] magicBytes = new byte[4];
            System.arraycopy(packet, 0, magicBytes, 0, 4);
            // The new layout accepts only this magic value, whereas the old layout also accepts
            // 0x55BB55BB.
            if (LittleEndianBytes.bytesToInt(magicBytes) != 0x55AA55AA) {
                return null;
            }
            byte[] typeBytes = new byte[1];
            System.arraycopy(packet, 5, typeBytes, 0, 1);
            frameInfo.type = typeBytes[0];
            byte[] subTypeBytes = new byte[1];
            System.arraycopy(packet, 6, subTypeBytes, 0, 1);
            frameInfo.subType = subTypeBytes[0];
            byte[] sequenceBytes = new byte[1];
            System.arraycopy(packet, 7, sequenceBytes, 0, 1);
            // Type, subType and sequence are stored with no mask here, so a byte of 0xF0 arrives
            // as -16, not 240 as in the old branch.
            frameInfo.sequence = sequenceBytes[0];
            byte[] firstSizeBytes = new byte[2];
            System.arraycopy(packet, 8, firstSizeBytes, 0, 2);
            frameInfo.sizes[0] = LittleEndianBytes.bytesToShort(firstSizeBytes);
            byte[] secondSizeBytes = new byte[2];
            System.arraycopy(packet, 10, secondSizeBytes, 0, 2);
            frameInfo.sizes[1] = LittleEndianBytes.bytesToShort(secondSizeBytes);
            byte[] widthBytes = new byte[2];
            System.arraycopy(packet, 12, widthBytes, 0, 2);
            frameInfo.width = LittleEndianBytes.bytesToShort(widthBytes);
            byte[] heightBytes = new byte[2];
            System.arraycopy(packet, 14, heightBytes, 0, 2);
            frameInfo.height = LittleEndianBytes.bytesToShort(heightBytes);
            byte[] timestampBytes = new byte[4];
            System.arraycopy(packet, 16, timestampBytes, 0, 4);
            frameInfo.timestamp = LittleEndianBytes.bytesToInt(timestampBytes);
            byte[] headerLengthBytes = new byte[2];
            System.arraycopy(packet, 20, headerLengthBytes, 0, 2);
            // Bytes 20–21 hold the header length in this layout; unlike the old branch it is not
            // masked to 0–65535.
            headerLength = LittleEndianBytes.bytesToShort(headerLengthBytes);
        } else {
            frameInfo = new FrameInfo();
            byte[] magicBytes = new byte[4];
            System.arraycopy(packet, 0, magicBytes, 0, 4);
            int magic = LittleEndianBytes.bytesToInt(magicBytes);
            // The magic is stored before validation so that, on success, callers can tell which of
            // the two accepted values arrived.
            frameInfo.magic = magic;
            if (magic != 0x55AA55AA && magic != 0x55BB55BB) {
                if (packet == null) {
                    throw new IllegalArgumentException("Argument b ( byte array ) is null! ");
                }
                // Unknown magic: log the raw packet as hex and give up
                String hex = "";
                // Each byte becomes two hex digits, with a leading zero added for values below 16;
                // for example bytes 0x0A, 0xFF become "0aff", logged as "0AFF".
                for (int index = 0; index < packet.length; index++) {
                    String digits = Integer.toHexString(packet[index] & 0xff);
                    if (digits.length() == 1) {
                        hex = hex + "0";
                    }
                    hex = hex + digits;
                }
                AppLog.print(hex.toUpperCase());
                AppLog.log(5, "get info error-->Parsing error");
                return null;
            }
            byte[] versionBytes = new byte[1];
            System.arraycopy(packet, 4, versionBytes, 0, 1);
            // In the old layout byte 4 carries the protocol version, passed through getHighNibble.
            frameInfo.protocolVersion = LittleEndianBytes.getHighNibble(versionBytes[0]);
            byte[] typeBytes = new byte[1];
            System.arraycopy(packet, 5, typeBytes, 0, 1);
            // Masking with 255 gives 0–255, so byte 0xE0 yields 224 rather than -32.
            frameInfo.type = typeBytes[0] & 255;
            byte[] lengthBytes = new byte[2];
            System.arraycopy(packet, 6, lengthBytes, 0, 2);
            // Bytes 6–7 give a length field widened to an unsigned 0–65535 range by the mask.
            frameInfo.length = LittleEndianBytes.bytesToShort(lengthBytes) & 65535;
            byte[] sequenceBytes = new byte[1];
            System.arraycopy(packet, 15, sequenceBytes, 0, 1);
            byte sequenceByte = sequenceBytes[0];
            // Only the low five bits of byte 15 form the sequence; for example 0xA3 yields 3, and
            // bit 7 of the same byte is read separately below.
            frameInfo.sequence = sequenceByte & 31;
            byte[] timestampBytes = new byte[8];
            System.arraycopy(packet, 16, timestampBytes, 0, 8);
            frameInfo.timestamp = LittleEndianBytes.bytesToLong(timestampBytes);
            // Byte 14 is split into subType and a low nibble only for type 1; for any other type
            // those fields keep FrameInfo's defaults.
            if (frameInfo.type == 1) {
                byte[] subTypeBytes = new byte[1];
                System.arraycopy(packet, 14, subTypeBytes, 0, 1);
                frameInfo.subType = LittleEndianBytes.getHighNibble(subTypeBytes[0]);
                // The low four bits of byte 14; for example 0x5C gives 12.
                frameInfo.setLowNibble(subTypeBytes[0] & 15);
            }
            frameInfo.highBit = LittleEndianBytes.getHighBit(sequenceByte, 7);
            byte[] extraBytes = new byte[2];
            System.arraycopy(packet, 14, extraBytes, 0, 2);
            // Bytes 14–15 are also read together as extra, so byte 14 feeds both subType and extra
            // when the type is 1.
            frameInfo.extra = LittleEndianBytes.bytesToShort(extraBytes);
            byte[] widthBytes = new byte[2];
            System.arraycopy(packet, 8, widthBytes, 0, 2);
            frameInfo.width = LittleEndianBytes.bytesToShort(widthBytes);
            byte[] heightBytes = new byte[2];
            System.arraycopy(packet, 10, heightBytes, 0, 2);
            frameInfo.height = LittleEndianBytes.bytesToShort(heightBytes);
            byte[] headerLengthBytes = new byte[2];
            System.arraycopy(packet, 12, headerLengthBytes, 0, 2);
            // Bytes 12–13 hold the header length, masked to 0–65535; width and height come from
            // bytes 8–11 just above.
            headerLength = LittleEndianBytes.bytesToShort(headerLengthBytes) & 65535;
        }
        frameInfo.headerLength = headerLength;
        return frameInfo;
    }

    /**
     * Every JSON builder in this class starts from this object, so each payload carries camera_sn.
     * A JSONException is only printed, and the object is still returned. In org.json, a null
     * cameraSn leaves the key out.
     */
    public static JSONObject createBaseJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("camera_sn", cameraSn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    public static byte[] buildVolumeCommand(int channelId, int volume) {
        try {
            JSONObject baseJson = createBaseJson();
            baseJson.put("channel", channelId);
            // Models with the tested prefix expect the key "vol"; all others, including a null
            // model, get "volume".
            baseJson.put(deviceModel != null && deviceModel.startsWith("YANTECH-") ? "vol" : "volume", volume);
            // String.getBytes() with no argument encodes with the platform default charset. Like
            // every JSON builder here, this one returns null on JSONException, so callers must
            // handle null.
            return baseJson.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildResolutionCommand(int channelId, int resolution) {
        try {
            JSONObject baseJson = createBaseJson();
            baseJson.put("channel", channelId);
            baseJson.put("res", resolution);
            return baseJson.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildToneCommand(int channelId, int toneId) {
        try {
            JSONObject baseJson = createBaseJson();
            baseJson.put("channel", channelId);
            baseJson.put("toneid", toneId);
            return baseJson.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildSensitivityCommand(int channelId, int sensitivity) {
        try {
            JSONObject baseJson = createBaseJson();
            baseJson.put("channel", channelId);
            baseJson.put("sensitivity", sensitivity);
            return baseJson.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Produces the same bytes as buildSnapshotRequest, buildChannelRequest and buildChannelQuery:
     * only camera_sn and channel.
     */
    public static byte[] buildInfoRequest(int channelId) {
        try {
            JSONObject baseJson = createBaseJson();
            baseJson.put("channel", channelId);
            return baseJson.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildSnapshotRequest(int channelId) {
        try {
            JSONObject baseJson = createBaseJson();
            baseJson.put("channel", channelId);
            return baseJson.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildScanCommand(int channelId, boolean enable) {
        try {
            JSONObject baseJson = createBaseJson();
            baseJson.put("channel", channelId);
            // The boolean is written as JSON true or false, not as 1 or 0.
            baseJson.put("scan", enable);
            return baseJson.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildTypeControlCommand(int channelId, int type, int ctrl) {
        try {
            JSONObject baseJson = createBaseJson();
            baseJson.put("channel", channelId);
            baseJson.put("type", type);
            baseJson.put("ctrl", ctrl);
            return baseJson.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildFileCommand(int channelId, String dirName, String fileName, int type) {
        try {
            JSONObject baseJson = createBaseJson();
            baseJson.put("channel", channelId);
            baseJson.put("dirname", dirName);
            baseJson.put("filename", fileName);
            baseJson.put("type", type);
            return baseJson.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This is the only JSON builder with no channel field; for example (1000, 5, 8, 0) yields sec
     * 1000, usec 5, zone 8 and istwelve 0 alongside camera_sn.
     */
    public static byte[] buildTimeCommand(long seconds, int microseconds, int zone, int twelveHour) {
        try {
            JSONObject baseJson = createBaseJson();
            baseJson.put("sec", seconds);
            // usec is taken from the second argument.
            baseJson.put("usec", microseconds);
            baseJson.put("zone", zone);
            baseJson.put("istwelve", twelveHour);
            return baseJson.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildTypeCommand(int channelId, int type) {
        try {
            JSONObject baseJson = createBaseJson();
            baseJson.put("channel", channelId);
            baseJson.put("type", type);
            return baseJson.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a 16-byte header with the magic at 0–3, the command at 4–5, zeros at 6–11 and a zero
     * length at 12–15, all as encoded by LittleEndianBytes.
     */
    public static byte[] buildBinaryHeader(short command) {
        byte[] bytes = LittleEndianBytes.intToBytes(0x55AA55AA);
        byte[] bytes2 = LittleEndianBytes.shortToBytes(command);
        byte[] bArr = new byte[6];
        byte[] bytes3 = LittleEndianBytes.intToBytes(0);
        byte[] bArr2 = new byte[16];
        System.arraycopy(bytes, 0, bArr2, 0, bytes.length);
        System.arraycopy(bytes2, 0, bArr2, 4, bytes2.length);
        System.arraycopy(bArr, 0, bArr2, 6, 6);
        System.arraycopy(bytes3, 0, bArr2, 12, bytes3.length);
        return bArr2;
    }

    /**
     * Same header as buildBinaryHeader, except that bytes 12–15 hold payload.length and the
     * payload follows at 16; for example a 40-byte payload gives a 56-byte array with length 40. A
     * null payload throws.
     */
    public static byte[] buildBinaryPacket(short command, byte[] payload) {
        byte[] bytes = LittleEndianBytes.intToBytes(0x55AA55AA);
        byte[] bytes2 = LittleEndianBytes.shortToBytes(command);
        byte[] bArr2 = new byte[6];
        byte[] bytes3 = LittleEndianBytes.intToBytes(payload.length);
        byte[] bArr3 = new byte[payload.length + 16];
        System.arraycopy(bytes, 0, bArr3, 0, bytes.length);
        System.arraycopy(bytes2, 0, bArr3, 4, bytes2.length);
        System.arraycopy(bArr2, 0, bArr3, 6, 6);
        System.arraycopy(bytes3, 0, bArr3, 12, bytes3.length);
        System.arraycopy(payload, 0, bArr3, 16, payload.length);
        return bArr3;
    }

    /**
     * The old query is 24 bytes: magic at 0–3, 0x10 at 4, 0xE0 at 5, the short 1 at 8–9 and 10–11,
     * 0 at 12–13 and the command at 14–15. Bytes 6–7 and 16–23 stay zero.
     */
    public static byte[] buildQueryPacket(short command) {
        if (useNewProtocol) {
            return buildBinaryHeader(command);
        }
        byte[] bytes = LittleEndianBytes.intToBytes(0x55AA55AA);
        byte[] bArr = {0x10};
        byte[] bArr2 = {-32};
        byte[] bytes2 = LittleEndianBytes.shortToBytes((short) 1);
        byte[] bytes3 = LittleEndianBytes.shortToBytes((short) 1);
        byte[] bytes4 = LittleEndianBytes.shortToBytes((short) 0);
        byte[] bytes5 = LittleEndianBytes.shortToBytes(command);
        byte[] bArr3 = new byte[24];
        System.arraycopy(bytes, 0, bArr3, 0, bytes.length);
        System.arraycopy(bArr, 0, bArr3, 4, 1);
        System.arraycopy(bArr2, 0, bArr3, 5, 1);
        System.arraycopy(bytes2, 0, bArr3, 8, bytes2.length);
        System.arraycopy(bytes3, 0, bArr3, 10, bytes3.length);
        System.arraycopy(bytes4, 0, bArr3, 12, bytes4.length);
        System.arraycopy(bytes5, 0, bArr3, 14, bytes5.length);
        return bArr3;
    }

    /**
     * Uses the same old header as buildQueryPacket, but with the payload length at 12–13 and the
     * payload copied from byte 24, so the total is payload.length + 24.
     */
    public static byte[] buildDataPacket(short command, byte[] payload) {
        if (useNewProtocol) {
            return buildBinaryPacket(command, payload);
        }
        byte[] bytes = LittleEndianBytes.intToBytes(0x55AA55AA);
        byte[] bArr2 = {0x10};
        byte[] bArr3 = {-32};
        byte[] bytes2 = LittleEndianBytes.shortToBytes((short) 1);
        byte[] bytes3 = LittleEndianBytes.shortToBytes((short) 1);
        // The cast keeps only 16 bits, so a payload longer than 32767 bytes gets a negative length
        // field; for example 40000 becomes -25536.
        byte[] bytes4 = LittleEndianBytes.shortToBytes((short) payload.length);
        byte[] bytes5 = LittleEndianBytes.shortToBytes(command);
        byte[] bArr4 = new byte[payload.length + 24];
        System.arraycopy(bytes, 0, bArr4, 0, bytes.length);
        System.arraycopy(bArr2, 0, bArr4, 4, 1);
        System.arraycopy(bArr3, 0, bArr4, 5, 1);
        System.arraycopy(bytes2, 0, bArr4, 8, bytes2.length);
        System.arraycopy(bytes3, 0, bArr4, 10, bytes3.length);
        System.arraycopy(bytes4, 0, bArr4, 12, bytes4.length);
        System.arraycopy(bytes5, 0, bArr4, 14, bytes5.length);
        System.arraycopy(payload, 0, bArr4, 24, payload.length);
        return bArr4;
    }

    /**
     * With the new protocol the two ints are ignored and only the 12-byte wrapLegacyPacket header
     * is added. In the old layout, i goes to byte 5 and i2 to bytes 6–7, the offsets parseResponse
     * reads as type and length, and bytes 14–23 stay zero.
     */
    public static byte[] buildCommandPacket(byte[] payload, int i, int i2) {
        if (useNewProtocol) {
            return wrapLegacyPacket(payload);
        }
        byte[] bytes = LittleEndianBytes.intToBytes(0x55AA55AA);
        byte[] bArr2 = {0x10};
        // Only the low 8 bits of i survive; for example 300 becomes 44.
        byte[] bArr3 = {(byte) i};
        byte[] bytes2 = LittleEndianBytes.shortToBytes((short) i2);
        byte[] bytes3 = LittleEndianBytes.shortToBytes((short) 1);
        byte[] bytes4 = LittleEndianBytes.shortToBytes((short) 1);
        byte[] bytes5 = LittleEndianBytes.shortToBytes((short) payload.length);
        byte[] bArr4 = new byte[payload.length + 24];
        System.arraycopy(bytes, 0, bArr4, 0, bytes.length);
        System.arraycopy(bArr2, 0, bArr4, 4, 1);
        System.arraycopy(bArr3, 0, bArr4, 5, 1);
        System.arraycopy(bytes2, 0, bArr4, 6, bytes2.length);
        System.arraycopy(bytes3, 0, bArr4, 8, bytes3.length);
        System.arraycopy(bytes4, 0, bArr4, 10, bytes4.length);
        System.arraycopy(bytes5, 0, bArr4, 12, bytes5.length);
        System.arraycopy(payload, 0, bArr4, 24, payload.length);
        return bArr4;
    }

    /**
     * Produces the same bytes as buildControlCommand for the same arguments.
     */
    public static byte[] buildCtrlCommand(int channelId, int ctrl) {
        try {
            JSONObject baseJson = createBaseJson();
            baseJson.put("channel", channelId);
            baseJson.put("ctrl", ctrl);
            return baseJson.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildChannelRequest(int channelId) {
        try {
            JSONObject baseJson = createBaseJson();
            baseJson.put("channel", channelId);
            return baseJson.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildChannelQuery(int channelId) {
        try {
            JSONObject baseJson = createBaseJson();
            baseJson.put("channel", channelId);
            return baseJson.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildControlCommand(int channelId, int ctrl) {
        try {
            JSONObject baseJson = createBaseJson();
            baseJson.put("channel", channelId);
            baseJson.put("ctrl", ctrl);
            return baseJson.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a 12-byte header: 0x5AA5 at 0–1, the payload length as a short at 2–3, zeros at 4–7,
     * the value 1 at byte 8 and zeros at 9–11, followed by the payload; for example a 10-byte
     * payload gives 22 bytes.
     */
    public static byte[] wrapLegacyPacket(byte[] payload) {
        byte[] bArr2 = new byte[payload.length + 12];
        byte[] bytes = LittleEndianBytes.shortToBytes((short) 0x5AA5);
        byte[] bytes2 = LittleEndianBytes.shortToBytes((short) payload.length);
        byte[] bArr3 = new byte[4];
        byte[] bArr4 = {1};
        byte[] bArr5 = new byte[3];
        System.arraycopy(bytes, 0, bArr2, 0, bytes.length);
        System.arraycopy(bytes2, 0, bArr2, 2, bytes2.length);
        System.arraycopy(bArr3, 0, bArr2, 4, 4);
        System.arraycopy(bArr4, 0, bArr2, 8, 1);
        System.arraycopy(bArr5, 0, bArr2, 9, 3);
        System.arraycopy(payload, 0, bArr2, 12, payload.length);
        return bArr2;
    }
}
