package com.belvivik.p2p;

public interface P2PConnection {
    /**
     * all() returns a fresh array on each call, in declaration order.
     */
    enum State {CONNECTING, CONNECTED, CLOSING, CLOSED;public static final State[] all(){return new State[]{CONNECTING,CONNECTED,CLOSING,CLOSED};}}
    void addListener(P2PConnectionListener listener);
    void removeListener(P2PConnectionListener listener);
    void send(P2PRequest request);
    void close();
    ConnectParams getPeer();
}
