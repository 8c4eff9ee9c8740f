/*
 * Channel contract: boolean open and close around byte-array send and write.
 */
package com.belvivik.p2p;

public interface P2PChannel {

    boolean open();

    void send(byte[] message);

    void write(byte[] message);

    boolean close();
}
