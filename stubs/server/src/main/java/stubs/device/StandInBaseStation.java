package stubs.device;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.DatagramSocketImpl;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.StandardSocketOptions;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stands in for a B0210 base station wired to the phone's LAN. In pairing mode ({@link #listen}) it
 * takes the app's UDP broadcast (magic 0A0D0B09, big-endian length, {"code":token}) on host:7888,
 * where the setting onboarding.b0210.broadcast.host points the app, binds as kind 2 with that token
 * through {@link Pairing} (the cloud stand-in then sends device_sn), and from then on answers P2P as
 * that base station, registering the cameras and chimes paired to it.
 */
public final class StandInBaseStation {
    public static final int PORT = 7888;
    private static boolean shared;
    private final Pairing pairing;
    private final String sn = Pairing.newSn(2);
    private DatagramSocket socket;

    public StandInBaseStation(Pairing pairing) {
        this.pairing = pairing;
    }

    public String sn() {
        return sn;
    }

    /** Listens for the app's broadcast on host:7888 in a background thread, binding with each new token. */
    public StandInBaseStation listen(String host) throws IOException {
        SharedPorts.install();
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), PORT));
        Thread t = new Thread(() -> {
            String bound = null;
            byte[] buffer = new byte[2048];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                    socket.receive(p);
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(p.getData(), 0, p.getLength()));
                    if (in.readInt() != StandInDevice.MAGIC) continue;
                    byte[] json = new byte[in.readInt()];
                    in.readFully(json);
                    String token = (String) ((Map<?, ?>) Json.parse(new String(json, StandardCharsets.UTF_8))).get("code");
                    if (token != null && !token.equals(bound) && pairing.bind(token, sn, 2) != null) bound = token;
                } catch (IOException | RuntimeException e) {
                    if (!socket.isClosed()) System.out.println("[device] base station: " + e);
                }
            }
        }, "stand-in-base-station");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() {
        socket.close();
    }

    /**
     * The app sends its broadcast from a socket bound to port 7888 on every address, as a phone
     * does; on the one host that the app and the base station share here, that socket would keep the
     * base station from port 7888. As two hosts on a LAN each have their own port, every UDP socket
     * of this JVM is opened sharing its port (SO_REUSEADDR); a datagram to host:7888 then reaches the
     * socket bound to that very address, the base station's.
     */
    static final class SharedPorts extends DatagramSocketImpl {
        private DatagramSocket socket;

        static synchronized void install() throws IOException {
            if (!shared) DatagramSocket.setDatagramSocketImplFactory(SharedPorts::new);
            shared = true;
        }

        @Override
        protected void create() throws SocketException {
            try {
                socket = DatagramChannel.open().setOption(StandardSocketOptions.SO_REUSEADDR, true).socket();
            } catch (IOException e) {
                throw new SocketException(e.toString());
            }
        }

        @Override
        protected void bind(int port, InetAddress address) throws SocketException {
            socket.bind(new InetSocketAddress(address, port));
            localPort = socket.getLocalPort();
        }

        @Override
        protected void send(DatagramPacket p) throws IOException {
            socket.send(p);
        }

        @Override
        protected void receive(DatagramPacket p) throws IOException {
            socket.receive(p);
        }

        @Override
        protected void connect(InetAddress address, int port) throws SocketException {
            socket.connect(address, port);
        }

        @Override
        protected void disconnect() {
            socket.disconnect();
        }

        @Override
        protected void close() {
            socket.close();
        }

        @Override
        public void setOption(int id, Object value) throws SocketException {
            if (id == SO_TIMEOUT) socket.setSoTimeout((Integer) value);
            if (id == SO_BROADCAST) socket.setBroadcast((Boolean) value);
        }

        @Override
        public Object getOption(int id) throws SocketException {
            return id == SO_TIMEOUT ? socket.getSoTimeout() : id == SO_BROADCAST ? socket.getBroadcast()
                    : id == SO_BINDADDR ? socket.getLocalAddress() : null;
        }

        // peeking and multicast: not used by the app
        @Override
        protected int peek(InetAddress i) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected int peekData(DatagramPacket p) {
            throw new UnsupportedOperationException();
        }

        @Override
        @SuppressWarnings("deprecation")
        protected void setTTL(byte ttl) {
        }

        @Override
        @SuppressWarnings("deprecation")
        protected byte getTTL() {
            return 1;
        }

        @Override
        protected void setTimeToLive(int ttl) {
        }

        @Override
        protected int getTimeToLive() {
            return 1;
        }

        @Override
        protected void join(InetAddress a) {
        }

        @Override
        protected void leave(InetAddress a) {
        }

        @Override
        protected void joinGroup(SocketAddress a, NetworkInterface n) {
        }

        @Override
        protected void leaveGroup(SocketAddress a, NetworkInterface n) {
        }
    }
}
