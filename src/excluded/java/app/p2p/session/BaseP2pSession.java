/*
 * Runs one peer-to-peer device session: it connects through PPCS_APIs, logs in, sends encoded
 * requests and turns incoming bytes into JSON replies, media frames and close notices. Outgoing
 * requests go through sendCommand or sendShortCommand, which build packets with PacketCodec in the
 * legacy or the newer layout that newProtocol selects. Incoming data is handled by static helpers
 * that take the session as owner (readPacket, appendData, pumpPackets) and by readFrame,
 * handleFrameData and handleVideoPacket, which feed dataCallback, the media filters or
 * dispatchResponse. The public flags, ring buffer and parser fields are shared with the helper
 * threads this class starts. session stays -1 until connectDevice succeeds, and pumpPackets
 * returns at once while it is -1.
 */
package app.p2p.session;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;

import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

import app.camera.frame.FrameInfo;
import app.camera.protocol.PacketCodec;
import app.camera.protocol.ProtocolStatus;
import app.log.AppLog;
import app.media.AudioEventListener;
import app.media.AudioFilter2;
import app.media.AvFilter;
import app.media.DataListener;
import app.media.FrameAssembler;
import app.media.SimpleAudioFilter;
import app.p2p.auth.AuthHelper;
import fe.DeviceMessageDispatcher;
import app.p2p.stats.ConnectionStats;
import app.p2p.stats.PacketTimer;
import app.p2p.util.TaskRunner;
import app.wakeup.ConnectParam;
import app.wakeup.DeviceAccount;
import app.wakeup.RingBuffer;
import app.wakeup.WakeupHelper;

/**
 * P2P session and command dispatcher.
 *
 * <p>Handles connection, login, streaming, playback, and control operations.
 * Dispatches JSON responses from the device to a {@link DeviceMessageDispatcher},
 * either directly or through a main-thread handler.
 */
public abstract class BaseP2pSession {
    /**
     * Command codes passed as cmd to sendCommand or sendShortCommand. A few are also used on the
     * new-protocol path: LEGACY_AUDIO_MODE is sent there too, and sendCommand skips the pending
     * timer for LEGACY_PING and LEGACY_START_PLAY only when newProtocol is set.
     */
    private static final int LEGACY_REQUEST_DEVICE_INFO = 302;
    private static final int LEGACY_REQUEST_STREAM_INFO = 361;
    private static final int LEGACY_SET_NETMODE = 369;
    private static final int LEGACY_CHANNEL_SETTING = 359;
    private static final int LEGACY_QUALITY = 124;
    private static final int LEGACY_AUDIO_SETTING = 326;
    private static final int LEGACY_START_PLAY = 100;
    private static final int LEGACY_START_LIVE_RECORD = 112;
    private static final int LEGACY_STOP_LIVE_RECORD = 111;
    private static final int LEGACY_STOP_PLAY = 102;
    private static final int LEGACY_VIDEO_FLAG = 14;
    private static final int LEGACY_PTZ = 1004;
    private static final int LEGACY_LOG_IN = 200;
    private static final int LEGACY_STREAM_CTRL = 362;
    private static final int LEGACY_FRAME_RATE = 360;
    private static final int LEGACY_OSD_SETTING = 325;
    private static final int LEGACY_TIME_SETTING = 310;
    private static final int LEGACY_DEVICE_SETTING = 309;
    private static final int LEGACY_ALARM_SETTING = 358;
    private static final int LEGACY_VIDEO_MODE = 313;
    private static final int LEGACY_AUDIO_MODE = 305;
    private static final int LEGACY_PING = 2001;

    /**
     * dispatchResponse branches on these two words as valueType, and readPacket drops a
     * new-protocol header whose first four bytes match neither. MAGIC_JSON also seeds syncMagic
     * and is checked at the start of each channel-1 frame in readFrame.
     */
    private static final int MAGIC_JSON = 0x55AA55AA;
    private static final int MAGIC_COMMAND = 0x55BB55BB;

    /**
     * Legacy header size; pumpPackets sets expectedLength back to it after each packet, while
     * readPacket reads a 16-byte header when newProtocol is set.
     */
    private static final int HEADER_SIZE = 24;

    /**
     * Set by connectDevice and passed with every JSON message that dispatchResponse hands to the
     * listener.
     */
    public String deviceId;
    public String cameraSn;
    public int channel;
    /**
     * connectDevice only ever sets this to true, when the device id starts with one of the
     * prefixes in isSpecialUid; it switches encoders, header sizes and several command codes.
     */
    public boolean newProtocol;

    /**
     * Created together in setDataCallback; videoStream takes type-1 payloads in pumpPackets,
     * audioStream takes channel-2 audio in handleFrameData, and talkStream decodes legacy
     * channel-0 payloads in readPacket.
     */
    public AvFilter videoStream;
    public AudioFilter2 audioStream;
    public SimpleAudioFilter talkStream;

    /**
     * dispatchResponse returns early while dataCallback is null, but readFrame and
     * handleVideoPacket call it without a check, so it must be set before media arrives.
     */
    public AudioEventListener dataCallback;
    public DeviceMessageDispatcher listener;

    /**
     * connectDevice sets this from the calling thread's name; while true, dispatchResponse posts
     * replies to uiHandler instead of calling the listener directly.
     */
    public boolean onMainThread = true;
    public Handler uiHandler;

    public CommandCode dataSendThread;

    public FrameAssembler decryptor;
    public ConfigRequest videoThread;
    public StreamRequest videoRecvThread;
    public Request2 sendThread;
    public ConnectionEvent dataThread;
    public DeviceInfoRequest readThread;
    public ControlRequest heartbeatThread;

    public ConnectionStats connStats;

    /**
     * -1 means no open connection; connectDevice stores the PPCS handle here and disconnect puts
     * -1 back after closing.
     */
    public int session = -1;

    /**
     * Each Running/Starting pair guards thread creation: once any of the pair or the thread field
     * is set, the start methods only raise flags instead of spawning more threads. resetFlags and
     * disconnect clear the Starting flags.
     */
    public boolean videoRunning = false;
    public boolean dataRunning = false;
    public boolean videoStarting = false;
    public boolean dataStarting = false;
    public boolean decoding = false;
    public boolean talkRunning = false;
    public boolean connected;
    public boolean heartbeatRunning = false;
    public int timeout;

    /**
     * Filled by appendData and drained by pumpPackets; both lock on this object, since they run on
     * different threads.
     */
    public RingBuffer ringBuffer = new RingBuffer();

    public Queue commandQueue = new ArrayDeque();
    /**
     * Maps a command code to the PacketTimer of its latest send; sending the same code again
     * replaces the earlier timer.
     */
    public HashMap pending = new HashMap();

    public WakeupHelper byteCodec = new WakeupHelper();

    public boolean connecting = false;
    public boolean closed;
    public boolean videoActive = false;
    /**
     * Multiplies the header-sized window pumpPackets scans for syncMagic; it grows by one after
     * each failed scan, so with readRetry 3 the next scan peeks 72 bytes, and drops back to 1 once
     * the magic is found past offset 0.
     */
    public int readRetry = 1;
    public byte[] lastBuffer = null;

    /**
     * Parser state for pumpPackets: expectedLength is the header size while searching for a header
     * and the payload length while packetPending is true; pendingPacket holds the parsed header
     * between those two stages.
     */
    public int headerLength = HEADER_SIZE;
    public byte[] syncMagic = WakeupHelper.intToBytes(MAGIC_JSON);
    public int mode;
    public int expectedLength = HEADER_SIZE;
    public boolean packetPending = false;
    public FrameInfo pendingPacket = null;
    public int retries = 0;
    /**
     * Running counter for talk packets in sendData; connectDevice resets it to 0.
     */
    public int sendSeq = 0;


    public static String getDeviceId(BaseP2pSession owner) {
        return owner.deviceId;
    }

    public static int getSession(BaseP2pSession owner) {
        return owner.session;
    }

    public static SessionEvent relayEvent(BaseP2pSession owner, SessionEvent event) {
        return event;
    }

    public static void notifyStatus(BaseP2pSession owner, int code) {
        owner.notifyCode(code);
    }

    public static HashMap getPending(BaseP2pSession owner) {
        return owner.pending;
    }

    /** Appends received bytes to the ring buffer, or idles briefly when nothing was read. */
    public static void appendData(BaseP2pSession owner, byte[] data, int[] length) {
        // The length arrives in a one-element array; zero or less means the read produced nothing,
        // so the caller's polling loop pauses 10 ms instead of spinning.
        if (length[0] <= 0) {
            try {
                Thread.sleep(10L);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // Locked because pumpPackets takes bytes out of the same buffer on another thread.
        synchronized (owner.ringBuffer) {
            owner.ringBuffer.put(data, length[0]);
        }
    }

    /**
     * A null payload returns -100 without writing. Otherwise the packet goes out on channel 0 and
     * the PPCS_Write result is returned, while the timer stamped before the write is stored in
     * pending whatever that result was.
     */
    public final int sendCommand(byte channelType, int cmd, byte[] payload) {
        if (payload == null)
            return -100;
        PacketTimer timer = new PacketTimer();
        timer.setTime(System.currentTimeMillis());
        if (newProtocol) {
            byte[] packet = PacketCodec.encodeCommandV2((short) cmd, payload);
            int result = PPCS_APIs.PPCS_Write(this.session, (byte) 0, packet, packet.length);
            // On the new protocol, pings and play-start are not tracked; on the legacy path every
            // command code is.
            if (cmd != LEGACY_PING && cmd != LEGACY_START_PLAY) {
                this.pending.put(Integer.valueOf(cmd), timer);
            }
            return result;
        }
        byte[] packet = PacketCodec.encodeCommand((short) cmd, payload);
        int result = PPCS_APIs.PPCS_Write(this.session, (byte) 0, packet, packet.length);
        this.pending.put(Integer.valueOf(cmd), timer);
        return result;
    }

    public final int sendChannelOption(int channelNo, int option) {
        // Sends code 370 with a JSON body holding channel, camera_sn and option.
        return sendCommand((byte) 0, 370, buildChannelOptionJson(channelNo, option).toString().getBytes());
    }

    /**
     * Checks how much of channel 2's write buffer is in use and only writes while less than 10 *
     * 1024 bytes are queued; otherwise it returns -9999 without sending. The write always goes to
     * channel 2.
     */
    public final int writeStream(int channelType, byte[] data) {
        int[] used = new int[1];
        int[] free = new int[1];
        PPCS_APIs.PPCS_Check_Buffer(this.session, (byte) 2, used, free);
        if (used[0] < 10 * 1024)
            return PPCS_APIs.PPCS_Write(this.session, (byte) 2, data, data.length);
        return -9999;
    }

    public final int sendPlaybackRequest(long time, int first, int second) {
        // Sent under LEGACY_VIDEO_MODE; the time and both ints are packed by
        // PacketCodec.playbackPayload together with the fixed value 500.
        return sendCommand((byte) 0, LEGACY_VIDEO_MODE, PacketCodec.playbackPayload(time, 500, first, second));
    }

    /**
     * Needs both dataCallback and listener; if either is null the reply is dropped.
     */
    public final void dispatchResponse(int valueType, int cmdCode, byte[] data) {
        if (this.dataCallback == null)
            return;
        DeviceMessageDispatcher dispatcher = this.listener;
        if (dispatcher == null)
            return;
        // In main-thread mode the reply is packed into a Bundle under valueType, cmdCode and
        // DataBuff and sent to uiHandler, so ensureHandler must have run first; no JSON is parsed
        // on this path.
        if (this.onMainThread) {
            Message message = this.uiHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("valueType", valueType);
            bundle.putInt("cmdCode", cmdCode);
            bundle.putByteArray("DataBuff", data);
            message.setData(bundle);
            message.sendToTarget();
            return;
        }
        try {
            // JSON replies: a null body becomes an empty JSONObject, an empty string is dropped,
            // and other text is parsed. Any valueType other than the two magic words is ignored,
            // and parse errors are caught and printed.
            if (valueType == MAGIC_JSON) {
                if (data == null) {
                    dispatcher.dispatchMessage(this.deviceId, cmdCode, new JSONObject());
                    return;
                }
                String str = new String(data, "utf-8");
                if (!str.equals("")) {
                    JSONObject json = new JSONObject(str);
                    this.listener.dispatchMessage(this.deviceId, cmdCode, json);
                    return;
                }
                return;
            }
            // Command replies: unlike JSON replies, both a null and an empty body are forwarded as
            // an empty JSONObject.
            if (valueType == MAGIC_COMMAND) {
                if (data == null) {
                    dispatcher.forwardCommand(cmdCode, new JSONObject());
                    return;
                }
                String str = new String(data, "utf-8");
                if (!str.equals("")) {
                    JSONObject json = new JSONObject(str);
                    this.listener.forwardCommand(cmdCode, json);
                    return;
                }
                JSONObject json = new JSONObject();
                this.listener.forwardCommand(cmdCode, json);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the ResponseRequest handler once; later calls keep the existing one.
     */
    public final void ensureHandler() {
        if (this.uiHandler != null)
            return;
        this.uiHandler = new ResponseRequest(this);
    }

    /**
     * Clears the Starting flags and reports code 101 as a command reply with no body, which the
     * listener receives as an empty JSONObject.
     */
    public final void handleDeviceClose() {
        resetFlags();
        dispatchResponse(MAGIC_COMMAND, 101, null);
    }

    /**
     * Reads the payload announced by the header from channel 2 with a 5000 ms timeout and passes
     * it to audioStream only when the read did not fail and dataCallback is set. A null header or
     * a length of zero or less stops here before any read.
     */
    public final void handleFrameData(byte[] headerData, byte channelType) {
        FrameInfo frameInfo = PacketCodec.parseHeader(headerData);
        if (frameInfo == null)
            return;
        int length = frameInfo.length;
        if (length <= 0)
            return;
        byte[] payload = new byte[length];
        int[] lengths = new int[1];
        lengths[0] = length;
        int readResult = PPCS_APIs.PPCS_Read(this.session, (byte) 2, payload, lengths, 5000);
        byte[] data = payload;
        // When ProtocolStatus.mode is 8 the payload is cut to its first 320 bytes by clampPayload
        // before use.
        if (ProtocolStatus.mode == 8)
            data = clampPayload(payload);
        if (readResult >= 0 && this.dataCallback != null)
            this.audioStream.input(data, 0, frameInfo.cipherType, frameInfo.cipherParam, frameInfo.timestamp, frameInfo.length, frameInfo);
    }

    /**
     * Layout read here: bytes 0-1 must equal 23205, bytes 2-3 hold the payload length, bytes 4-7
     * the timestamp, and the payload starts at byte 12. Packets shorter than 12 bytes are ignored.
     */
    public final void handleVideoPacket(byte[] packet) {
        if (packet == null || packet.length < 12)
            return;
        FrameInfo frameInfo = new FrameInfo();
        byte[] field = new byte[2];
        System.arraycopy(packet, 0, field, 0, 2);
        if (WakeupHelper.bytesToShort(field) == 23205) {
            field = new byte[2];
            System.arraycopy(packet, 2, field, 0, 2);
            int length = WakeupHelper.bytesToShort(field);
            if (length > 0) {
                frameInfo.length = length;
                field = new byte[4];
                System.arraycopy(packet, 4, field, 0, 4);
                frameInfo.timestamp = WakeupHelper.bytesToInt(field);
            } else {
                frameInfo = null;
            }
        } else {
            frameInfo = null;
        }
        if (frameInfo == null)
            return;
        int length = frameInfo.length;
        // The length must fit in the bytes after the 12-byte header; a 100-byte packet allows at
        // most 88. Since the length comes from a short, a value above 32767 reads as negative and
        // is rejected here.
        if (length <= 0 || length > packet.length - 12)
            return;
        byte[] payload = new byte[length];
        System.arraycopy(packet, 12, payload, 0, length);
        byte[] data = payload;
        if (ProtocolStatus.mode == 8)
            data = clampPayload(payload);
        this.dataCallback.onMediaData(data, frameInfo.length, frameInfo.timestamp);
    }

    /** Returns the index of {@code pattern} in {@code source} between {@code from} and {@code to}, or -1. */
    public static int indexOfBytes(byte[] source, byte[] pattern, int from, int to) {
        if (source == null)
            return -1;
        if (pattern == null)
            return -1;
        if (source.length == 0)
            return -1;
        if (pattern.length == 0)
            return -1;
        int end = to;
        if (to > source.length)
            end = source.length;
        int index = from;
        while (index < end) {
            if (source[index] == pattern[0] && pattern.length + index <= end) {
                int matched = 1;
                while (matched < pattern.length && source[index + matched] == pattern[matched])
                    matched++;
                if (matched == pattern.length)
                    return index;
            }
            index++;
        }
        return -1;
    }

    public static boolean isReady(BaseP2pSession owner, int value) {
        return true;
    }

    /**
     * Only device ids with these prefixes make connectDevice switch to the new protocol; a null
     * uid would throw, so connectDevice checks deviceId first.
     */
    public static boolean isSpecialUid(String uid) {
        return uid.startsWith("ZTZF") || uid.startsWith("DDMPP") || uid.startsWith("DMS");
    }

    /**
     * A 500-byte array comes back as a new 320-byte copy of its start; arrays of 320 bytes or
     * fewer are returned as the same instance.
     */
    public static byte[] clampPayload(byte[] arSend) {
        int maxEachSendSize = 320;
        if (arSend.length > maxEachSendSize) {
            byte[] arSendBuffer = new byte[maxEachSendSize];
            System.arraycopy(arSend, 0, arSendBuffer, 0, maxEachSendSize);
            return arSendBuffer;
        }
        return arSend;
    }

    /**
     * Forwards a status code to dataCallback; does nothing while it is null.
     */
    public final void notifyCode(int code) {
        DataListener callback = this.dataCallback;
        if (callback != null)
            callback.onStatus(code);
    }

    /**
     * Splits buffered stream data into packets: first searches the sync magic and parses
     * a header, then handles the packet that header announced.
     */
    public static void pumpPackets(BaseP2pSession owner) {
        // With no open session there is nothing to parse, so the method returns before touching
        // the buffer.
        if (owner.session == -1)
            return;
        try {
            // Each pass needs at least expectedLength buffered bytes: a full header in the search
            // stage, or the whole announced payload once packetPending is set.
            while (owner.ringBuffer.size() >= owner.expectedLength && owner.session >= 0) {
                synchronized (owner.ringBuffer) {
                    if (!owner.packetPending) {
                        // Looks for syncMagic in the first headerLength * readRetry buffered
                        // bytes. Offset 0 means a header starts right away; a positive offset
                        // discards the bytes before it; -1 widens the window, waits 10 ms and ends
                        // this call.
                        int offset = indexOfBytes(owner.ringBuffer.peek(owner.headerLength * owner.readRetry, true), owner.syncMagic, 0, owner.headerLength * owner.readRetry);
                        if (offset != 0) {
                            if (offset > 0) {
                                owner.readRetry = 1;
                                // Example: the magic found at offset 6 makes take(6) drop those
                                // six bytes, so the header read below starts on the magic; if
                                // fewer than expectedLength bytes remain, parsing waits for more
                                // data.
                                owner.ringBuffer.take(offset);
                                if (owner.ringBuffer.size() < owner.expectedLength)
                                    break;
                            } else if (offset == -1) {
                                owner.readRetry++;
                                try {
                                    Thread.sleep(10L);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                        // The header is consumed even when parseHeader rejects it, in which case
                        // pendingPacket becomes null, expectedLength keeps the header size, and
                        // the next pass searches again.
                        byte[] headerData = owner.ringBuffer.take(owner.expectedLength);
                        owner.lastBuffer = headerData;
                        FrameInfo frameInfo = PacketCodec.parseHeader(headerData);
                        owner.pendingPacket = frameInfo;
                        if (frameInfo != null) {
                            // From here the next pass waits until the whole announced payload is
                            // buffered.
                            owner.expectedLength = frameInfo.length;
                            owner.packetPending = true;
                            // Frame type 4 is treated as a close notice: flags are cleared, an
                            // empty frame retyped to 10 goes to dataCallback, and the parser
                            // returns to the header stage without waiting for a payload.
                            if (frameInfo.frameType == 4) {
                                owner.handleDeviceClose();
                                DataListener callback = owner.dataCallback;
                                if (callback != null) {
                                    byte[] empty = new byte[0];
                                    FrameInfo closePacket = owner.pendingPacket;
                                    closePacket.frameType = 10;
                                    callback.onFrame(empty, 0, closePacket);
                                }
                                owner.expectedLength = HEADER_SIZE;
                                owner.packetPending = false;
                            }
                            FrameInfo current = owner.pendingPacket;
                            // Command type 224 with code 10 also closes the session and resets the
                            // parser straight away.
                            if (current.commandType == 224 && current.commandCode == 10) {
                                owner.handleDeviceClose();
                                owner.expectedLength = HEADER_SIZE;
                                owner.packetPending = false;
                            }
                        }
                    } else {
                        FrameInfo frameInfo = owner.pendingPacket;
                        if (frameInfo != null) {
                            int[] lengths = new int[]{frameInfo.length};
                            if (frameInfo.frameType == 4) {
                                owner.handleDeviceClose();
                                DataListener callback = owner.dataCallback;
                                if (callback != null) {
                                    byte[] empty = new byte[0];
                                    frameInfo.frameType = 10;
                                    callback.onFrame(empty, 0, frameInfo);
                                }
                            } else {
                                int commandType = frameInfo.commandType;
                                if (commandType == 7) {
                                    // Type-7 frames are read in full from channel 1 by readFrame
                                    // rather than from the ring buffer.
                                    owner.readFrame(frameInfo);
                                } else if (commandType == 1) {
                                    int available = owner.ringBuffer.size();
                                    int length = frameInfo.length;
                                    // The loop condition already guarantees at least
                                    // frameInfo.length bytes, since expectedLength was set to it;
                                    // the payload goes to videoStream with the header's
                                    // resolution, stream type and cipher fields.
                                    if (available >= length) {
                                        byte[] payload = owner.ringBuffer.take(length);
                                        if (lengths[0] > 0) {
                                            AvFilter filter = owner.videoStream;
                                            int[] resolution = frameInfo.resolution;
                                            filter.input(payload, 0, frameInfo.frameType, frameInfo.streamType, resolution[0], resolution[1], frameInfo.cipherType, frameInfo.cipherParam, frameInfo.timestamp, frameInfo.length, frameInfo);
                                        }
                                    }
                                } else if (commandType == 224 && frameInfo.commandCode == 10) {
                                    owner.handleDeviceClose();
                                }
                            }
                        }
                        // After any packet, whatever its type, the parser returns to searching for
                        // a header.
                        owner.expectedLength = HEADER_SIZE;
                        owner.packetPending = false;
                    }
                }
            }
            // Reached both when the loop runs dry and after a break, so each call ends with a 10
            // ms pause.
            Thread.sleep(10L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one message from channel 0. The caller passes how many bytes are available and a
     * state; with fewer bytes than a header or a negative state, it waits 50 ms and returns so the
     * caller can poll again.
     */
    public static void readPacket(BaseP2pSession owner, int available, int state) {
        int[] lengths = new int[]{HEADER_SIZE};
        byte[] header = new byte[owner.newProtocol ? 16 : HEADER_SIZE];
        lengths[0] = header.length;
        if (available < lengths[0] || state < 0) {
            try {
                Thread.sleep(50L);
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

        // The -1 timeout is passed through to PPCS_Read for both the header and the body reads; a
        // negative result drops the message.
        if (PPCS_APIs.PPCS_Read(owner.session, (byte) 0, header, lengths, -1) < 0) {
            return;
        }
        byte[] body = null;
        // New-protocol header: bytes 0-3 hold the magic word, bytes 4-5 the command code and bytes
        // 12-15 the body length; a zero or negative length dispatches the reply with a null body.
        if (owner.newProtocol) {
            byte[] field = new byte[4];
            System.arraycopy(header, 0, field, 0, 4);
            int valueType = WakeupHelper.bytesToInt(field);
            if (valueType != MAGIC_COMMAND && valueType != MAGIC_JSON) {
                return;
            }
            byte[] codeField = new byte[2];
            System.arraycopy(header, 4, codeField, 0, 2);
            // The code is a short, so values above 32767 reach dispatchResponse as negative
            // numbers.
            short cmdCode = WakeupHelper.bytesToShort(codeField);
            byte[] lengthField = new byte[4];
            System.arraycopy(header, 12, lengthField, 0, 4);
            int bodyLength = WakeupHelper.bytesToInt(lengthField);
            if (bodyLength > 0) {
                body = new byte[bodyLength];
                int[] bodyLengths = new int[]{bodyLength};
                if (PPCS_APIs.PPCS_Read(owner.session, (byte) 0, body, bodyLengths, -1) < 0) {
                    return;
                }
            }
            owner.dispatchResponse(valueType, cmdCode, body);
            return;
        }
        // Legacy headers are parsed by PacketCodec; a payload is decoded by talkStream and only
        // dispatched when decoding returns data, while a zero-length frame is dispatched with a
        // null body.
        FrameInfo frameInfo = PacketCodec.parseHeader(header);
        if (frameInfo != null) {
            int length = frameInfo.length;
            if (length > 0) {
                byte[] payload = new byte[length];
                int[] payloadLengths = new int[]{length};
                if (PPCS_APIs.PPCS_Read(owner.session, (byte) 0, payload, payloadLengths, -1) >= 0) {
                    byte[] decoded = owner.talkStream.decode(payload, 0, frameInfo.cipherType, frameInfo.cipherParam, frameInfo.timestamp, frameInfo.length);
                    if (decoded != null)
                        owner.dispatchResponse(frameInfo.valueType, (short) frameInfo.commandCode, decoded);
                }
            } else {
                owner.dispatchResponse(frameInfo.valueType, (short) frameInfo.commandCode, null);
            }
        }
    }

    /**
     * Reads a whole frame of frameInfo.length bytes from channel 1; the first 40 bytes are its
     * header, so shorter frames return -1 without reading.
     */
    public final int readFrame(FrameInfo frameInfo) {
        int frameLength = frameInfo.length;
        if (frameLength < 40)
            return -1;
        byte[] frameBuffer = new byte[frameLength];
        int[] lengths = new int[1];
        lengths[0] = frameLength;
        int readResult = PPCS_APIs.PPCS_Read(this.session, (byte) 1, frameBuffer, lengths, -1);
        byte[] header = new byte[40];
        System.arraycopy(frameBuffer, 0, header, 0, 40);
        byte[] field = new byte[4];
        System.arraycopy(header, 0, field, 0, 4);
        // Header layout: bytes 0-3 must be MAGIC_JSON, then sequence at 4, data length at 8,
        // channel at 12 and data type at 16, followed by a 9-byte width text at 20 and an 11-byte
        // height text at 29.
        if (WakeupHelper.bytesToInt(field) != MAGIC_JSON)
            return -1;

        field = new byte[4];
        System.arraycopy(header, 4, field, 0, 4);
        int sequence = WakeupHelper.bytesToInt(field);
        field = new byte[4];
        System.arraycopy(header, 8, field, 0, 4);
        int length = WakeupHelper.bytesToInt(field);
        field = new byte[4];
        System.arraycopy(header, 12, field, 0, 4);
        int channelIdentifier = WakeupHelper.bytesToInt(field);
        field = new byte[4];
        System.arraycopy(header, 16, field, 0, 4);
        int dwFrameDataType = WakeupHelper.bytesToInt(field);

        byte[] MediaLenTemp = new byte[9];
        System.arraycopy(header, 20, MediaLenTemp, 0, 9);
        String Width = null;
        try {
            Width = new String(MediaLenTemp, "utf-8");
            Width = Width.trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] MediaHeightTemp = new byte[11];
        System.arraycopy(header, 29, MediaHeightTemp, 0, 11);
        String Height = null;
        try {
            Height = new String(MediaHeightTemp, "utf-8");
            Height = Height.trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The declared data length must fit behind the 40-byte header; for a 1040-byte frame the
        // limit is 1000.
        if (length < 0 || length > frameLength - 40)
            return -1;
        byte[] frameData = new byte[length];
        System.arraycopy(frameBuffer, 40, frameData, 0, length);
        // The FrameAssembler is created on first use and then reused for every later frame of this
        // session.
        if (this.decryptor == null) {
            this.decryptor = new FrameAssembler();
        }
        byte[] decoded = this.decryptor.decode(frameData, frameInfo.commandCode, frameInfo.cipherType, frameInfo.cipherParam);
        // A decode failure on a nonzero data type returns 0 without any callback and leaves the
        // decoding flag unchanged.
        if (decoded == null && dwFrameDataType != 0) {
            return 0;
        }
        DataListener callback;
        // Type 1 delivers decoded data with the trimmed Height and Width strings, in that order,
        // or null data if the channel read failed; every other type, 0 included, reports only the
        // metadata.
        if (dwFrameDataType == 1) {
            callback = this.dataCallback;
            if (decoded == null) {
                callback.onStreamData(channelIdentifier, sequence, length, null, dwFrameDataType, "", "");
                this.decoding = false;
                return -999;
            }

            if (readResult >= 0) {
                callback.onStreamData(channelIdentifier, sequence, length, decoded, dwFrameDataType, Height, Width);
            } else {
                callback.onStreamData(channelIdentifier, sequence, length, null, dwFrameDataType, "", "");
            }
        } else {
            callback = this.dataCallback;
            callback.onStreamData(channelIdentifier, sequence, length, null, dwFrameDataType, "", "");
        }
        this.decoding = false;
        return -999;
    }

    /**
     * Clears only the Starting flags; the Running flags and thread fields stay as they are.
     */
    public final void resetFlags() {
        this.videoStarting = false;
        this.dataStarting = false;
    }

    /**
     * The new protocol sends code 42 as a header-only packet; the legacy path sends
     * LEGACY_REQUEST_DEVICE_INFO with the session channel as payload.
     */
    public int requestDeviceInfo() {
        if (this.newProtocol)
            return sendShortCommand(0, 42);
        else
            return this.sendCommand((byte) 0, LEGACY_REQUEST_DEVICE_INFO, PacketCodec.channelPayload(this.channel));
    }

    public int requestStreamInfo() {
        return sendCommand((byte) 0, LEGACY_REQUEST_STREAM_INFO, PacketCodec.streamInfoPayload(this.channel));
    }

    /**
     * Writes a header-only packet on the given channel; unlike sendCommand, it records no timer in
     * pending.
     */
    public final int sendShortCommand(int channelType, int cmd) {
        short code = (short) cmd;
        if (this.newProtocol) {
            byte[] dataRes = PacketCodec.shortCommandV2(code);
            return PPCS_APIs.PPCS_Write(this.session, (byte) channelType, dataRes, dataRes.length);
        }
        byte[] data = PacketCodec.shortCommand(code);
        return PPCS_APIs.PPCS_Write(this.session, (byte) channelType, data, data.length);
    }

    /**
     * Goes through sendShortCommand, so pings never leave a timer in pending under either
     * protocol.
     */
    public static int sendPingPacket(BaseP2pSession owner, int first, int second) {
        return owner.sendShortCommand(0, LEGACY_PING);
    }

    /**
     * A JSON error is printed and the partly filled object is still returned.
     */
    public final JSONObject buildChannelJson(int channelNo) {
        JSONObject json = new JSONObject();
        try {
            json.put("channel", channelNo);
            json.put("camera_sn", this.cameraSn);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return json;
        }
    }

    public final JSONObject buildChannelOptionJson(int channelNo, int option) {
        JSONObject json = new JSONObject();
        try {
            json.put("channel", channelNo);
            json.put("camera_sn", this.cameraSn);
            json.put("option", option);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public int sendAlarmSetting(int first, int second, int third) {
        return sendCommand((byte) 0, LEGACY_ALARM_SETTING, PacketCodec.alarmPayload(first, second, third));
    }

    /**
     * Both encoders receive second before first; the new protocol uses
     * WakeupHelper.encodeChannelRes with the same command code.
     */
    public int sendAudioMode(int first, int second) {
        if (this.newProtocol)
            return sendCommand((byte) 0, LEGACY_AUDIO_MODE, WakeupHelper.encodeChannelRes(second, first));
        return sendCommand((byte) 0, LEGACY_AUDIO_MODE, PacketCodec.audioModePayload(second, first));
    }

    public int sendAudioSetting(int value) {
        return this.sendCommand((byte) 0, LEGACY_AUDIO_SETTING, PacketCodec.channelPayload(value));
    }

    public int sendChannelInfo(int channelNo) {
        // Sent under LEGACY_SET_NETMODE with a channel and camera_sn JSON body.
        return sendCommand((byte) 0, LEGACY_SET_NETMODE, buildChannelJson(channelNo).toString().getBytes());
    }

    public int sendChannelSetting(int value) {
        return this.sendCommand((byte) 0, LEGACY_CHANNEL_SETTING, PacketCodec.channelSettingPayload(value));
    }

    public int sendDeviceSetting(int first, int second) {
        return sendCommand((byte) 0, LEGACY_DEVICE_SETTING, PacketCodec.deviceSettingPayload(second, first));
    }

    public int sendFrameRate(int first, int second) {
        return sendCommand((byte) 0, LEGACY_FRAME_RATE, PacketCodec.frameRatePayload(first, second));
    }

    public int sendOsdSetting(int first, int second) {
        return sendCommand((byte) 0, LEGACY_OSD_SETTING, PacketCodec.osdPayload(first, second));
    }

    /**
     * Code 357 with the pair payload from PacketCodec.
     */
    public int sendPairSetting(int first, int second) {
        return sendCommand((byte) 0, 357, PacketCodec.pairPayload(first, second));
    }

    /**
     * The new protocol sends code 10 as a header-only packet; the legacy path sends
     * LEGACY_START_PLAY with the session channel.
     */
    public int sendPlayStart() {
        if (this.newProtocol)
            return sendShortCommand(0, 10);
        else
            return this.sendCommand((byte) 0, LEGACY_START_PLAY, PacketCodec.channelPayload(this.channel));
    }

    /**
     * The new protocol uses code 40 with the value encoded by WakeupHelper; the legacy path uses
     * LEGACY_PTZ.
     */
    public int sendPtzControl(int value) {
        if (this.newProtocol)
            return sendCommand((byte) 0, 40, WakeupHelper.encodeChannel(value));

        return sendCommand((byte) 0, LEGACY_PTZ, PacketCodec.channelPayload(value));
    }

    public int sendQuality(int value) {
        return sendCommand((byte) 0, LEGACY_QUALITY, PacketCodec.qualityPayload(value));
    }

    public int sendTimeSetting(int first, int second) {
        return sendCommand((byte) 0, LEGACY_TIME_SETTING, PacketCodec.timePayload(second, first));
    }

    public int sendVideoFlag(int value, boolean flag) {
        return sendCommand((byte) 0, LEGACY_VIDEO_FLAG, PacketCodec.flagPayload(value, flag));
    }

    /**
     * Returns the filled st_PPCS_Session when PPCS_Check returns 0, and null for any other result.
     */
    public st_PPCS_Session checkSession() {
        Log.e("m_handleSession", "m_handleSession---->" + this.session);
        st_PPCS_Session session = new st_PPCS_Session();
        if (PPCS_APIs.PPCS_Check(this.session, session) == 0)
            return session;

        return null;
    }

    public int stopVideoStream() {
        return sendCommand((byte) 0, LEGACY_STOP_PLAY, PacketCodec.channelPayload(this.channel));
    }

    public int sendRecordStart(int value) {
        return sendCommand((byte) 0, LEGACY_START_LIVE_RECORD, PacketCodec.channelPayload(value));
    }

    /**
     * If a data thread exists or either flag is set, only dataRunning is raised. stopStream clears
     * dataRunning but keeps dataThread, so later calls never start a second ConnectionEvent and
     * CommandCode pair.
     */
    public final void startDataThreads() {
        if (this.dataThread != null || this.dataRunning || this.dataStarting) {
            this.dataRunning = true;
            return;
        }
        this.dataRunning = true;
        this.dataThread = new ConnectionEvent(this);
        this.dataThread.start();
        this.dataSendThread = new CommandCode(this);
        this.dataSendThread.start();
    }

    /**
     * Starts ConfigRequest, StreamRequest and Request2 only when no video thread or flag is
     * active; otherwise only the Running and active flags are raised. stopVideoSession and
     * disconnect null the first two fields, which allows a restart.
     */
    public final void startVideoThreads() {
        if (this.videoThread != null || this.videoRunning || this.decoding || this.videoStarting) {
            this.videoRunning = true;
            this.videoActive = true;
        } else {
            this.videoRunning = true;
            this.videoThread = new ConfigRequest(this);
            this.videoThread.start();
            this.videoRecvThread = new StreamRequest(this);
            this.videoRecvThread.start();
            videoActive = true;
            sendThread = new Request2(this);
            sendThread.start();
        }
        AppLog.info("m_video_live_Running 2=" + videoRunning);
    }

    public int stopRecording(int value) {
        return sendCommand((byte) 0, LEGACY_STOP_LIVE_RECORD, PacketCodec.channelPayload(value));
    }

    /**
     * After a login write that did not fail, the video and data threads are started in the same
     * way as startVideoThreads and startDataThreads, but marked as Starting instead of Running.
     */
    public int login(String userid, String pwd, int channel, int value) {
        int success = sendCommand((byte) 0, LEGACY_LOG_IN, PacketCodec.loginPayload(value, userid, pwd, channel));
        if (success >= 0) {
            if (this.videoThread != null || this.videoRunning || this.decoding || this.videoStarting) {
                this.videoStarting = true;
                this.videoActive = true;
            } else {
                this.videoStarting = true;
                this.videoThread = new ConfigRequest(this);
                this.videoThread.start();
                this.videoRecvThread = new StreamRequest(this);
                this.videoRecvThread.start();
                videoActive = true;
                sendThread = new Request2(this);
                sendThread.start();
            }
            if (this.dataThread != null || this.dataStarting || this.dataRunning) {
                this.dataStarting = true;
            } else {
                this.dataStarting = true;
                this.dataThread = new ConnectionEvent(this);
                this.dataThread.start();
                this.dataSendThread = new CommandCode(this);
                this.dataSendThread.start();
            }
        }
        return success;
    }

    public int sendStreamControl(int value) {
        return this.sendCommand((byte) 0, LEGACY_STREAM_CTRL, PacketCodec.streamControlPayload(this.channel, value));
    }

    /**
     * The new protocol wraps the data with talkPacketV2. The legacy path numbers the packet
     * sendSeq + 1 and, in mode 8, also writes the old sendSeq into the four bytes at data.length +
     * 24. Example: sendSeq 5 builds a packet numbered 6, stores 5 at that offset, then moves
     * sendSeq to 6.
     */
    public final int sendData(byte[] data, int type) {
        byte[] packet;
        if (this.newProtocol)
            return writeStream(2, PacketCodec.talkPacketV2(data));
        if (ProtocolStatus.mode == 8) {
            packet = PacketCodec.talkPacket(data, type, this.sendSeq + 1);
            byte[] seqBytes = WakeupHelper.intToBytes(this.sendSeq);
            System.arraycopy(seqBytes, 0, packet, data.length + 24, seqBytes.length);
            this.sendSeq++;
        } else {
            packet = PacketCodec.talkPacket(data, type, this.sendSeq + 1);
            this.sendSeq++;
        }
        return writeStream(2, packet);
    }

    /**
     * New protocol uses code 6 with an encoded channel; legacy uses code 10 with a channel JSON
     * body. sendResumeStream mirrors this with 7 and 11.
     */
    public int sendPauseStream() {
        if (this.newProtocol)
            return sendCommand((byte) 0, 6, WakeupHelper.encodeChannel(this.channel));
        return sendCommand((byte) 0, 10, buildChannelJson(this.channel).toString().getBytes());
    }

    public int sendResumeStream() {
        if (this.newProtocol)
            return sendCommand((byte) 0, 7, WakeupHelper.encodeChannel(this.channel));
        return sendCommand((byte) 0, 11, buildChannelJson(this.channel).toString().getBytes());
    }

    /**
     * Code 2 with a channel JSON body is sent under either protocol; video threads start only if
     * the write did not fail.
     */
    public int startStream() {
        int result = sendCommand((byte) 0, 2, buildChannelJson(this.channel).toString().getBytes());
        if (result >= 0)
            startVideoThreads();
        return result;
    }

    /**
     * New protocol sends code 4, legacy code 8; data threads start only if the write did not fail.
     */
    public int startDataStream() {
        int result;
        if (this.newProtocol) {
            result = sendCommand((byte) 0, 4, WakeupHelper.encodeChannel(this.channel));
        } else {
            result = sendCommand((byte) 0, 8, buildChannelJson(this.channel).toString().getBytes());
        }
        if (result >= 0)
            startDataThreads();
        return result;
    }

    /**
     * The read thread starts whenever talkRunning is false, creating talkStream if setDataCallback
     * has not. The heartbeat thread is legacy-only and is created only while heartbeatThread is
     * null; disconnect clears heartbeatRunning but keeps the field, so a later call sets the flag
     * without starting a new thread.
     */
    public final void startReaderThreads() {
        if (!this.talkRunning) {
            if (this.talkStream == null)
                this.talkStream = new SimpleAudioFilter();
            this.talkRunning = true;
            this.readThread = new DeviceInfoRequest(this);
            this.readThread.start();
        }
        if (!this.newProtocol && !this.heartbeatRunning) {
            this.heartbeatRunning = true;
            if (this.heartbeatThread == null) {
                this.heartbeatThread = new ControlRequest(this);
                this.heartbeatThread.start();
            }
        }
    }

    /**
     * dataRunning is cleared before the stop command goes out: code 5 with an encoded channel on
     * the new protocol, code 9 with channel JSON on the legacy path.
     */
    public int stopStream() {
        this.dataRunning = false;
        if (this.newProtocol)
            return sendCommand((byte) 0, 5, WakeupHelper.encodeChannel(this.channel));
        return sendCommand((byte) 0, 9, buildChannelJson(this.channel).toString().getBytes());
    }

    /**
     * Flags and thread fields are cleared before code 3 is sent, so the video threads can be
     * started again later; sendThread is left in place.
     */
    public int stopVideoSession() {
        this.videoRunning = false;
        this.videoActive = false;
        AppLog.log(2, "m_TreadSeparateVideoData---> over  1");
        this.videoThread = null;
        this.videoRecvThread = null;
        return sendCommand((byte) 0, 3, buildChannelJson(this.channel).toString().getBytes());
    }

    /**
     * connecting is raised before the connect call so that disconnect can break it with
     * PPCS_Connect_Break; connStats records the start and end times around the call.
     */
    public final int connectDevice(DeviceAccount accountPacket, ConnectParam param) {
        AppLog.info("start connect --->" + toString());
        this.connecting = true;
        this.connStats = new ConnectionStats();
        this.connStats.setStartTime(System.currentTimeMillis());
        this.connStats.setCameraSn(accountPacket.getCameraSn());
        this.connStats.setDeviceId(accountPacket.getDeviceId());
        this.connStats.setLanSearch(param.getLanSearch());
        PacketCodec.setDeviceId(accountPacket.getDeviceId());
        this.sendSeq = 0;
        accountPacket.getUsername();
        accountPacket.getPassword();
        // A caller whose thread name contains main gets replies posted through uiHandler; any
        // other caller has them dispatched on the reading thread.
        if (Thread.currentThread().getName().contains("main")) {
            this.onMainThread = true;
            ensureHandler();
        } else {
            this.onMainThread = false;
        }
        // session is set back to -1 before connecting, so a failed attempt leaves no stale handle
        // behind.
        this.session = -1;
        this.deviceId = accountPacket.getDeviceId();
        this.cameraSn = accountPacket.getCameraSn();
        PacketCodec.setCameraSn(this.cameraSn);
        if (this.deviceId != null && isSpecialUid(accountPacket.getDeviceId()))
            this.newProtocol = true;
        this.channel = accountPacket.getChannel();

        // With a server string, a Listener task is handed to TaskRunner before connecting by
        // server; otherwise a plain PPCS_Connect is used. In both cases the returned handle, or a
        // negative error, becomes the session.
        if (param.getServerString() != null && !param.getServerString().isEmpty()) {
            TaskRunner.run(new Listener(this, param, accountPacket));
            this.session = PPCS_APIs.PPCS_ConnectByServer(accountPacket.getDeviceId(), param.getLanSearch(), param.getPort(), param.getServerString());
        } else {
            this.session = PPCS_APIs.PPCS_Connect(accountPacket.getDeviceId(), param.getLanSearch(), param.getPort());
        }
        AppLog.info("Connect " + (int) param.getLanSearch() + ", session=" + this.session);
        this.connStats.setEndTime(System.currentTimeMillis());
        // connected is only set on success; on failure it keeps its earlier value.
        if (this.session >= 0)
            this.connected = true;
        return this.session;
    }

    /**
     * Each non-null callback gets a new DeviceMessageDispatcher and fresh filters, after the
     * previous filters are reset. A null callback clears only dataCallback, leaving the dispatcher
     * and filters in place.
     */
    public void setDataCallback(AudioEventListener paramAudioEventListener) {
        if (paramAudioEventListener != null) {
            this.dataCallback = paramAudioEventListener;
            if (this.listener == null) {
                this.listener = new DeviceMessageDispatcher(this.dataCallback);
            } else {
                this.listener = null;
                this.listener = new DeviceMessageDispatcher(this.dataCallback);
            }
            if (this.videoStream != null) {
                this.videoStream.reset(0);
                this.audioStream.reset(0);
                this.talkStream.reset(0);
            }
            this.videoStream = new AvFilter(this.dataCallback);
            this.audioStream = new AudioFilter2(this.dataCallback);
            this.talkStream = new SimpleAudioFilter();
            this.videoStream.attach(null);
        } else {
            this.dataCallback = null;
        }
    }

    /**
     * On success the reader threads start before login is sent; on failure the negative session
     * code is reported through notifyCode. The account's user id is passed as the third argument
     * of sendLogin, which stores it under user_id.
     */
    public int connectWithLogin(DeviceAccount accountPacket, ConnectParam param) {
        int result = connectDevice(accountPacket, param);
        if (result >= 0) {
            startReaderThreads();
            sendLogin(accountPacket.getUsername(), accountPacket.getPassword(), accountPacket.getUserId());
        } else {
            notifyCode(this.session);
        }
        return this.session;
    }

    /**
     * Resets the filters and clears every running flag before closing. With an open session it
     * returns the PPCS_ForceClose result and sets session to -1; otherwise it breaks any connect
     * still in progress and returns the current session, which is -1.
     */
    public int disconnect() {
        AppLog.info("disconnect -->" + toString());
        if (this.videoStream != null) {
            this.videoStream.reset(0);
            this.audioStream.reset(0);
            if (this.talkStream != null) {
                this.talkStream.reset(0);
            }
        }
        this.talkRunning = false;
        this.videoRunning = false;
        this.videoActive = false;
        this.dataRunning = false;
        this.videoStarting = false;
        this.dataStarting = false;
        this.decoding = false;
        this.videoThread = null;
        this.videoRecvThread = null;
        this.heartbeatRunning = false;
        this.connected = false;
        AppLog.info("ForceClose--------->m_handleSession=" + this.session);
        AppLog.info("ForceClose--------->connectting=" + this.connecting);
        if (this.session >= 0) {
            int closeHandle = PPCS_APIs.PPCS_ForceClose(this.session);
            this.connecting = false;
            AppLog.info("ForceClose--------->m_handleSession=" + this.session + ", close=" + closeHandle);
            this.session = -1;
            return closeHandle;
        }
        if (this.connecting) {
            PPCS_APIs.PPCS_Connect_Break();
            this.connecting = false;
        }
        return this.session;
    }

    /**
     * Builds a six-digit random string from digits 0 to 9 and an auth field from AuthHelper.digest
     * of user, random and password joined by colons. Example: user u, random 042917 and password p
     * give the digest of u:042917:p. The JSON goes out as command 1.
     */
    public final int sendLogin(String user, String password, String channel) {
        JSONObject json = new JSONObject();
        String str = "";
        for (int i = 0; i < 6; i++)
            str = str + String.valueOf((int) (Math.random() * 10.0D));
        try {
            json.put("username", user);
            json.put("timestamp", System.currentTimeMillis());
            json.put("random", str);
            json.put("user_id", channel);
            json.put("auth", AuthHelper.digest(user + ":" + str + ":" + password));
            json.put("video", 0);
            json.put("mic", 0);
            json.put("res", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendCommand((byte) 0, 1, json.toString().getBytes());
    }
}
