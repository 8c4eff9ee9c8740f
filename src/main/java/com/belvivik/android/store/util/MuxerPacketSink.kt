package com.belvivik.android.store.util

import com.belvivik.media.Muxer
import com.belvivik.p2p.P2PChannel

/**
 * A sink that muxes audio and video packet data into a file.
 */
class MuxerPacketSink(fileName: String) : P2PChannel {
    var muxer: Muxer? = Muxer(fileName)

    /**
     * send carries audio packets and write carries video packets. Both are dropped while muxer is
     * null.
     */
    override fun send(data: ByteArray) {
        muxer?.writeAudioPacket(data)
    }

    override fun write(data: ByteArray) {
        muxer?.writeVideoPacket(data)
    }

    override fun open(): Boolean {
        // Opens the muxer on every call and always reports true.
        muxer?.open()

        return true
    }

    override fun close(): Boolean {
        // Returns false when muxer is null.
        return muxer?.close() ?: false
    }
}
