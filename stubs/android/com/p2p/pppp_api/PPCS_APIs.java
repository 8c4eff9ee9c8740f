package com.p2p.pppp_api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the PPCS P2P SDK calls of the legacy camera link (app.p2p.session.DeviceClient).
 * Sessions run over TCP to the stand-in device at the Java system properties p2p.device.host
 * (default 127.0.0.1) and p2p.device.port (default 32110), as in libp2p: "HELLO did server PPCS",
 * then every write goes as [channel][length][bytes] and every read takes from its channel's
 * buffer. It is the same SDK as libp2p's: the init string given there (or to PPCS_Initialize)
 * must be valid before a connect, and the SDK's state is kept there.
 */
public class PPCS_APIs {
    public static final int ERROR_PPCS_SUCCESSFUL = 0;
    public static final int ERROR_PPCS_TIME_OUT = -3;
    public static final int ERROR_PPCS_INVALID_ID = -4;
    public static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -6;
    public static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;
    public static final int ERROR_PPCS_SESSION_CLOSED_REMOTE = -12;
    public static final int ERROR_PPCS_USER_CONNECT_BREAK = -19;

    static {
        System.loadLibrary("p2p");
    }

    /** Checks and keeps the SDK's init string, as the app's initialize does. */
    public static native int PPCS_Initialize(byte[] parameter);

    /** 0 once a valid init string was given, else the SDK's error (-1 or -21). */
    private static native int PPCS_State();

    private static final class Link {
        final Socket socket;
        final DataOutputStream out;
        final int mode;
        final String did;
        final long connectTime = System.currentTimeMillis();
        final Map<Integer, ChannelBuffer> channels = new ConcurrentHashMap<>();
        volatile boolean closed;

        Link(Socket socket, int mode, String did) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
            this.mode = mode;
            this.did = did;
        }

        ChannelBuffer channel(int ch) {
            return channels.computeIfAbsent(ch, k -> new ChannelBuffer());
        }
    }

    private static final class ChannelBuffer {
        private byte[] data = new byte[0];

        synchronized void add(byte[] bytes) {
            byte[] joined = new byte[data.length + bytes.length];
            System.arraycopy(data, 0, joined, 0, data.length);
            System.arraycopy(bytes, 0, joined, data.length, bytes.length);
            data = joined;
            notifyAll();
        }

        synchronized int size() {
            return data.length;
        }

        /** Waits until `want` bytes are there (or the time is up) and takes up to that many. */
        synchronized byte[] take(int want, int timeoutMs, Link link) throws InterruptedException {
            long end = System.currentTimeMillis() + (timeoutMs < 0 ? Long.MAX_VALUE / 2 : timeoutMs);
            while (data.length < want && !link.closed) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) break;
                wait(Math.min(left, 200));
            }
            // A read that runs out of time takes nothing, so a packet is never cut in two.
            int n = data.length < want ? 0 : want;
            byte[] taken = new byte[n];
            System.arraycopy(data, 0, taken, 0, n);
            byte[] rest = new byte[data.length - n];
            System.arraycopy(data, n, rest, 0, rest.length);
            data = rest;
            return taken;
        }
    }

    private static final Map<Integer, Link> sessions = new ConcurrentHashMap<>();
    private static final AtomicInteger nextHandle = new AtomicInteger(1);
    private static final AtomicInteger breakGeneration = new AtomicInteger();

    public static int PPCS_Connect(String did, byte enableLanSearch, int udpPort) {
        return PPCS_ConnectByServer(did, enableLanSearch, udpPort, "");
    }

    /**
     * enableLanSearch and udpPort are ignored here, while the SDK uses them to choose LAN search
     * and the local UDP port.
     */
    public static int PPCS_ConnectByServer(String did, byte enableLanSearch, int udpPort, String serverString) {
        int state = PPCS_State();
        if (state != 0) return state;
        if (did == null || did.isEmpty() || did.contains(" ")) return ERROR_PPCS_INVALID_ID;
        int generation = breakGeneration.get();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(System.getProperty("p2p.device.host", "127.0.0.1"),
                    Integer.parseInt(System.getProperty("p2p.device.port", "32110"))), 5000);
            socket.setSoTimeout(5000);
            String server = serverString == null || serverString.isEmpty() ? "-" : serverString;
            socket.getOutputStream().write(("HELLO " + did + " " + server + " PPCS\n").getBytes(StandardCharsets.UTF_8));
            String[] answer = readLine(socket.getInputStream()).split(" ");
            // A break is seen only after the device's answer line arrives, while the SDK's
            // PPCS_Connect_Break stops a connect that is still running.
            if (breakGeneration.get() != generation) {
                socket.close();
                return ERROR_PPCS_USER_CONNECT_BREAK;
            }
            if (!answer[0].equals("OK")) {
                socket.close();
                return answer.length > 1 ? Integer.parseInt(answer[1]) : ERROR_PPCS_DEVICE_NOT_ONLINE;
            }
            socket.setSoTimeout(0);
            int handle = nextHandle.getAndIncrement();
            Link link = new Link(socket, Integer.parseInt(answer[1]), did);
            sessions.put(handle, link);
            Thread reader = new Thread(() -> pump(link), "ppcs-" + handle);
            reader.setDaemon(true);
            reader.start();
            return handle;
        } catch (IOException | RuntimeException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return ERROR_PPCS_DEVICE_NOT_ONLINE;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("closed");
            line.append((char) c);
        }
        return line.toString();
    }

    private static void pump(Link link) {
        try {
            DataInputStream in = new DataInputStream(link.socket.getInputStream());
            while (true) {
                int ch = in.readUnsignedByte();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                link.channel(ch).add(data);
            }
        } catch (IOException e) {
            link.closed = true;
            for (ChannelBuffer b : link.channels.values()) {
                synchronized (b) {
                    b.notifyAll();
                }
            }
        }
    }

    public static int PPCS_Read(int handle, byte channel, byte[] buffer, int[] size, int timeoutMs) {
        Link link = sessions.get(handle);
        if (link == null) return ERROR_PPCS_INVALID_SESSION_HANDLE;
        ChannelBuffer b = link.channel(channel);
        if (link.closed && b.size() == 0) return ERROR_PPCS_SESSION_CLOSED_REMOTE;
        try {
            byte[] got = b.take(Math.min(size[0], buffer.length), timeoutMs, link);
            System.arraycopy(got, 0, buffer, 0, got.length);
            // On a timeout this stub hands back no bytes and sets size[0] to 0, whereas the SDK's
            // PPCS_Read returns ERROR_PPCS_TIME_OUT with size[0] set to the bytes it did read.
            boolean complete = got.length == size[0];
            size[0] = got.length;
            if (complete) return ERROR_PPCS_SUCCESSFUL;
            return link.closed ? ERROR_PPCS_SESSION_CLOSED_REMOTE : ERROR_PPCS_TIME_OUT;
        } catch (InterruptedException e) {
            size[0] = 0;
            return ERROR_PPCS_TIME_OUT;
        }
    }

    public static int PPCS_Write(int handle, byte channel, byte[] buffer, int size) {
        Link link = sessions.get(handle);
        if (link == null) return ERROR_PPCS_INVALID_SESSION_HANDLE;
        if (link.closed) return ERROR_PPCS_SESSION_CLOSED_REMOTE;
        try {
            synchronized (link.out) {
                link.out.writeByte(channel);
                link.out.writeInt(size);
                link.out.write(buffer, 0, size);
                link.out.flush();
            }
            return size;
        } catch (IOException e) {
            return ERROR_PPCS_SESSION_CLOSED_REMOTE;
        }
    }

    public static int PPCS_Check_Buffer(int handle, byte channel, int[] writeSize, int[] readSize) {
        Link link = sessions.get(handle);
        if (link == null) return ERROR_PPCS_INVALID_SESSION_HANDLE;
        // Always 0 here because writes go straight to the socket, whereas the SDK reports the
        // bytes still waiting to be sent.
        writeSize[0] = 0;
        readSize[0] = link.channel(channel).size();
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_Check(int handle, st_PPCS_Session info) {
        Link link = sessions.get(handle);
        if (link == null) return ERROR_PPCS_INVALID_SESSION_HANDLE;
        info.Skt = handle;
        info.DID = link.did;
        info.bMode = (byte) link.mode;
        info.ConnectTime = (int) ((System.currentTimeMillis() - link.connectTime) / 1000);
        return link.closed ? ERROR_PPCS_SESSION_CLOSED_REMOTE : ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_Close(int handle) {
        return PPCS_ForceClose(handle);
    }

    public static int PPCS_ForceClose(int handle) {
        Link link = sessions.remove(handle);
        if (link == null) return ERROR_PPCS_INVALID_SESSION_HANDLE;
        link.closed = true;
        try {
            link.socket.close();
        } catch (IOException ignored) {
        }
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_Connect_Break() {
        breakGeneration.incrementAndGet();
        return ERROR_PPCS_SUCCESSFUL;
    }
}
