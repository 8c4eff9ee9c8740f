/*
 * Checks whether UDP traffic reaches a STUN server and gets a reply. Each subscription to start
 * runs sendStunRequests on a new thread, completing once any datagram comes back and erroring on
 * any exception, including a receive timeout after 10 seconds.
 */
package com.belvivik.android.store.util

import io.reactivex.Completable
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import kotlin.concurrent.thread
import okio.Buffer

class UDPChecker {
    fun start(): Completable {
        return Completable.create { emitter ->
            thread {
                try {
                    sendStunRequests()
                    emitter.onComplete()
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
        }
    }

    fun sendStunRequests() {
        val host: String = "stun.vendor.example"
        var stunPort: Int = 3478
        val server = InetSocketAddress(host, stunPort)
        val socket = DatagramSocket()
        socket.soTimeout = 10_000

        // STUN binding request: message type, message length, magic cookie, transaction ID
        val magicCookie = 0x2112A442
        // Fields are written big-endian: type 1, body length 0, the cookie, then 12 zero bytes as
        // transaction ID, making 20 bytes.
        val payload = Buffer().apply {
            writeShort(1)
            writeShort(0)
            writeInt(magicCookie)
            this.write(ByteArray(12))
        }.readByteArray()

        val request = DatagramPacket(payload, payload.size, server)

        try {
            // The request is sent four times, so one reply is enough even if some copies are lost.
            repeat(4) { socket.send(request) }

            val response = ByteArray(1024)
            val datagramPacket = DatagramPacket(response, response.size)
            // Any datagram up to 1024 bytes counts as success.
            socket.receive(datagramPacket)
        } finally {
            socket.close()
        }
    }

    companion object
}
