/*
 * Checks whether UDP traffic can reach a STUN server and get any reply back. Each subscription to
 * start runs probe on a new thread. probe sends a binding request and blocks for one response, and
 * the emitter completes on a reply or errors on any exception.
 */
package com.belvivik.android.store.other.util

import buffer.PacketBuffer
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import kotlin.concurrent.thread

class UDPChecker {
    private fun probe() {
        val MAGIC_COOKIE_RFC5389 = 0x2112A442
        val STUN_SERVER = "stun.example"
        val STUN_SERVER_PORT = 3478

        val addr = InetSocketAddress(STUN_SERVER, STUN_SERVER_PORT)

        val socket = DatagramSocket()
        try {
            // After 10 seconds without a reply, receive throws SocketTimeoutException, which
            // becomes the Completable's error.
            socket.soTimeout = 10000

            // STUN binding request header: type, length, magic cookie, transaction id
            val message = PacketBuffer()
            message.writeShort(1)

            message.writeShort(0)

            message.writeInt(MAGIC_COOKIE_RFC5389)

            val transactionId = ByteArray(12)
            message.write(transactionId)
            val sendData = message.readByteArray()

            val packet = DatagramPacket(sendData, sendData.size, addr)

            val sendRetry = 4
            // The same request goes out four times, raising the chance that one survives packet
            // loss; one reply is enough.
            repeat(sendRetry) {
                socket.send(packet)
            }

            val receiveBuffer = ByteArray(1024)
            val receivePacket = DatagramPacket(receiveBuffer, receiveBuffer.size)
            // The reply's contents are not checked, so any datagram counts as success.
            socket.receive(receivePacket)
        } finally {
            socket.close()
        }
    }

    private fun probeEmitter(e: CompletableEmitter) {
        thread {
            try {
                probe()
                e.onComplete()
            } catch (e2: Exception) {
                e.onError(e2)
            }
        }
    }

    fun start(): Completable {
        return Completable.create { e ->
            probeEmitter(e)
        }
    }

    companion object
}
