/*
 * Checks the frame layout and the response splitting of a P2P connection against a plain loopback
 * ServerSocket. The p2p.device.port system property points P2PConnectionManager at the socket, and
 * the manager is initialised before the connection is made. A server thread answers a one-line
 * handshake and captures the request header. It then writes three replies split and merged across
 * TCP writes. The test sends one request, waits on a latch for three responses, and checks the
 * header bytes and the ids, methods and payload delivered, in order.
 */
package com.belvivik.p2p

import android.app.Application
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The frames WKP2PConnection writes, and how its reader splits what arrives into responses. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class P2PFramingTest {
    /**
     * Builds a frame as a 14-byte header followed by the payload. The header holds a 4-byte
     * marker, a version byte of 1, the method byte, then the payload length and the request id as
     * big-endian ints. For frame(201, 10, [1, 2, 3]) that gives 17 bytes, with length 3 in bytes 6
     * to 9 and id 10 in bytes 10 to 13.
     */
    private fun frame(method: Int, id: Int, payload: ByteArray) = Buffer().apply {
        writeInt(0x0A0D0B09); writeByte(1); writeByte(method); writeInt(payload.size); writeInt(id); write(payload)
    }.readByteArray()

    @Test
    fun framesAreWrittenAsTheHeaderSaysAndReadBackAcrossAndWithinReads() {
        // Port 0 lets the system pick a free port; a backlog of 1 is enough for the single
        // connection.
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        System.setProperty("p2p.device.port", server.localPort.toString())
        // The key handler gives null for every serial.
        P2PConnectionManager.initialize(System.getProperty("java.io.tmpdir") + "/p2p.log") { null }
        val header = ByteArray(14)
        thread {
            server.accept().use { s ->
                val input = DataInputStream(s.getInputStream())
                // Skips the handshake line up to its newline, whatever it holds, then answers OK
                // 0.
                while (input.read() != '\n'.code) Unit
                s.getOutputStream().write("OK 0\n".toByteArray())
                // Keeps only the 14-byte request header; the two payload bytes after it are read
                // and dropped.
                input.readFully(header)
                input.readFully(ByteArray(2))
                val out = DataOutputStream(s.getOutputStream())
                val first = frame(200, 9, """{"r":0}""".toByteArray())
                // One reply in two pieces, then two replies in one piece
                out.write(first, 0, 5); out.flush(); Thread.sleep(300)
                out.write(first, 5, first.size - 5)
                // Two whole frames arrive in one write, so one read can hold both; the second has
                // an empty payload and must still come out as a response.
                out.write(frame(201, 10, byteArrayOf(1, 2, 3)) + frame(202, 11, ByteArray(0)))
                out.flush()
                // Holds the socket open while the reader finishes, since leaving use closes it.
                Thread.sleep(2000)
            }
        }
        // The listener may run on a thread other than the test's, so the responses go into a
        // copy-on-write list.
        val received = CopyOnWriteArrayList<P2PResponse>()
        // One count per frame written, three in all.
        val done = CountDownLatch(3)
        val connection = P2PConnectionManager.getOrCreateConnection(P2PConnectParams("SN-FRAME", "FRAME-000001-AAAAA", "", "s"))
        connection.addListener(object : P2PCallback {
            override fun onResponse(response: P2PResponse) { received.add(response); done.countDown() }
            override fun onRequestError(request: P2PRequest, error: P2PException) = Unit
        })

        connection.send(P2PRequest(9, P2PMethod(200), byteArrayOf(0x7B, 0x7D)))

        assertTrue(done.await(10, TimeUnit.SECONDS))
        // Only the first 14 bytes are compared, because the server kept only the header.
        assertArrayEquals(frame(200, 9, byteArrayOf(0x7B, 0x7D)).copyOf(14), header)
        // The order 9, 10, 11 shows the split frame was joined and the merged frames were
        // separated.
        assertEquals(listOf(9, 10, 11), received.map { it.id })
        assertEquals(listOf(200, 201, 202), received.map { it.method.value })
        assertArrayEquals(byteArrayOf(1, 2, 3), received[1].payload)
        server.close()
    }
}
