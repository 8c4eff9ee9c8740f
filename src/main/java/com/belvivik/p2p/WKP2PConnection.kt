/*
 * Runs one device link over a native p2p library, with a framed protocol on top. send queues each
 * request on a single-thread executor, which opens the link on demand, frames and writes the
 * request and tracks it by id in pendingRequests. A successful connect starts a reader thread that
 * reassembles frames, hands them to dispatchPacket and, when its loop ends, closes the handle and
 * fails every pending request. A scheduler ticks each second to publish statistics and time out a
 * stale request. State goes CLOSED, CONNECTING, CONNECTED, back to CLOSED, and close sets CLOSING,
 * which both threads check.
 */
package com.belvivik.p2p

import app.util.optInteger
import app.util.toJsonObject
import com.blankj.utilcode.util.LogUtils
import com.belvivik.p2p.P2PConnection.State
import com.belvivik.p2p.P2PException.Companion.ERROR_CLOSED
import com.belvivik.p2p.P2PException.Companion.ERROR_CLOSING
import com.belvivik.p2p.P2PException.Companion.ERROR_INVALID_DSK
import com.belvivik.p2p.P2PException.Companion.ERROR_INVALID_PARAMETER
import com.belvivik.p2p.P2PException.Companion.ERROR_REQUEST_TIMEOUT
import com.belvivik.p2p.P2PException.Companion.ERROR_TIMEOUT
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import okio.Buffer

internal class WKP2PConnection(
    override val connectParams: P2PConnectParams,
    override val dskProvider: ((deviceId: String) -> String?)?
) : P2PConnection {
    /**
     * Written by the executor thread, the reader thread and the task that close queues; the
     * AtomicReference makes each change visible across them.
     */
    override var state = AtomicReference<State>(State.CLOSED)
        private set

    override val stats = P2PStatistics()

    /**
     * Holds the non-negative connect result while connected and -1 otherwise; the reader thread
     * resets it when its loop ends.
     */
    private var connectionHandle: Int = -1
    /**
     * Requests written and awaiting a reply with the same id; lowPriority ones are never added, so
     * they get no timeout or close errors.
     */
    private val pendingRequests = CopyOnWriteArrayList<P2PRequest>()
    private val listeners = CopyOnWriteArraySet<P2PCallback>()

    /**
     * A single thread, so requests are processed one at a time in send order and two sends cannot
     * open the link at once.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    init {
        // The first tick comes one second after construction, then one second after each tick
        // finishes; close stops it.
        scheduler.scheduleWithFixedDelay(
            { checkRequestTimeouts() },
            1, 1, TimeUnit.SECONDS
        )
    }

    private fun checkRequestTimeouts() {
        stats.updateRates()
        listeners.forEach { listener ->
            listener.onStatistics(stats)
        }
        // Only the first request with a positive timeout is checked per tick. Example: with A
        // (timeout 0), B (5 s) and C (2 s) pending, only B is looked at, so C cannot expire before
        // B is answered or times out.
        val requestItem = pendingRequests.firstOrNull { it.timeoutSeconds > 0 }
        if (requestItem != null) {
            val sendTime = requestItem.time
            // A time of 0 means processRequest never stamped the request.
            if (sendTime != 0L) {
                val sendElapsed = System.currentTimeMillis() - sendTime
                // Example: timeoutSeconds 10, sent at 50,000 ms, expires on the first tick at or
                // after 60,000 ms.
                if (sendElapsed >= requestItem.timeoutSeconds * 1000) {
                    listeners.forEach { listener ->
                        listener.onRequestError(requestItem, P2PException(ERROR_REQUEST_TIMEOUT, "Send request timeout"))
                        listener.onEvent(
                            P2PEvent(
                                connectParams.deviceId, getTransportName(),
                                requestItem.method.value.toString(), ERROR_REQUEST_TIMEOUT.toString()
                            )
                        )
                    }
                    // Removed after listeners are told; a late reply with this id still reaches
                    // onResponse but finds no pending entry.
                    pendingRequests.remove(requestItem)
                }
            }
        }
    }

    /**
     * Runs only on the executor. Whatever its source, a negative sendStatus at the end fails the
     * request with that code.
     */
    private fun processRequest(request: P2PRequest) {
        var sendStatus = 0
        // Once closing, no request is written and none opens a link.
        if (state.get() == State.CLOSING) {
            listeners.forEach { listener ->
                listener.onRequestError(request, P2PException(ERROR_CLOSING, "Connection is closing"))
                listener.onEvent(
                    P2PEvent(
                        connectParams.deviceId, getTransportName(),
                        request.method.value.toString(), ERROR_CLOSING.toString()
                    )
                )
            }
            return
        }

        // Only a responsive request reopens a closed link; any other request fails with
        // ERROR_CLOSED. When the state is CONNECTED, that ERROR_CLOSED is replaced by the write
        // result below.
        if (state.get() == State.CLOSED && request.responsive) {
            sendStatus = openConnection()
        } else {
            sendStatus = ERROR_CLOSED
        }

        if (state.get() == State.CONNECTED) {
            // Same 14-byte header the reader thread parses, with ints written big-endian by okio;
            // a 20-byte payload gives a 34-byte write.
            val packet = Buffer()
            packet.writeInt(CONNECT_MAGIC)
            packet.writeByte(1)
            // writeByte keeps only the low 8 bits of the method value.
            packet.writeByte(request.method.value)
            packet.writeInt(request.payload.size)

            packet.writeInt(request.id)
            packet.write(request.payload)

            // Stamped before listing so the timeout checker measures from this send, and listed
            // before the write so a fast reply can still find it.
            if (!request.lowPriority) {
                request.time = System.currentTimeMillis()
                pendingRequests.add(request)
            }
            // A non-negative result is added to totalSendBytes below; a negative one takes the
            // request off the list again.
            sendStatus = write(connectionHandle, packet.readByteArray())
        }

        if (sendStatus < 0) {
            pendingRequests.remove(request)
            listeners.forEach { listener ->
                listener.onRequestError(request, P2PException(sendStatus, "Send request failed"))
                listener.onEvent(
                    P2PEvent(
                        connectParams.deviceId, getTransportName(),
                        request.method.value.toString(), sendStatus.toString(),
                        0, "send"
                    )
                )
            }
        } else {
            stats.totalSendBytes += sendStatus
        }
    }

    override fun removeListener(listener: P2PCallback) {
        listeners.remove(listener)
    }

    override fun addListener(listener: P2PCallback) {
        listeners.add(listener)
    }

    /**
     * Once close has shut the executor down, the request is dropped with no callback.
     */
    override fun send(request: P2PRequest) {
        LogUtils.vTag("WKP2PConnection", "Send $request")
        if (executor.isShutdown)
            return
        executor.submit {
            processRequest(request)
        }
    }

    /**
     * markClosing is queued behind requests already submitted, and shutdown still runs queued
     * tasks, so those requests are processed before the state turns CLOSING. The reader loop then
     * exits after its current read and sets the state to CLOSED.
     */
    override fun close() {
        if (executor.isShutdown)
            return
        executor.execute {
            markClosing()
        }
        executor.shutdown()
        scheduler.shutdown()
    }

    private fun markClosing() {
        state.set(State.CLOSING)
    }

    /**
     * Runs on the reader thread for each complete frame. Listeners always get onResponse; an event
     * is added only for channels other than METHOD_DEBUG whose payload parses to a JSON object,
     * with the "r" value as its code.
     */
    internal fun dispatchPacket(packetId: Int, channel: Int, payload: ByteArray) {
        val response = P2PResponse(packetId, P2PMethod(channel), payload)
        val jsonObject = response.payload.toJsonObject()
        if (channel != WKP2PConnection.METHOD_DEBUG && jsonObject != null) {
            LogUtils.vTag("WKP2PConnection", "Receive $response")
            listeners.forEach { listener ->
                listener.onEvent(
                    P2PEvent(
                        connectParams.deviceId, getTransportName(),
                        channel.toString(),
                        jsonObject.optInteger("r").toString()
                    )
                )
            }
        }
        listeners.forEach { listener ->
            listener.onResponse(response)
        }
        // Only the first pending request with this id is removed.
        val packet = pendingRequests.firstOrNull { it.id == packetId }
        if (packet != null) {
            pendingRequests.remove(packet)
        }
    }

    /**
     * Returns 0 on success and the negative connect result on failure; processRequest then reads
     * the state to decide whether to write.
     */
    internal fun openConnection(): Int {
        state.set(State.CONNECTING)
        val startTime = System.currentTimeMillis()
        var errorCode = connect(connectParams.fullDid, connectParams.server)
        LogUtils.vTag("WKP2PConnection", "connect: $errorCode")

        // There is a single retry: the provider's dsk is written into did by updateDsk, so fullDid
        // carries it. With no provider, or a null result, connect is retried with the same did.
        if (errorCode == ERROR_INVALID_DSK) {
            val dsk = dskProvider?.invoke(connectParams.deviceId)
            if (dsk != null) {
                connectParams.updateDsk(dsk)
            }
            errorCode = connect(connectParams.fullDid, connectParams.server)
            LogUtils.vTag("WKP2PConnection", "connect: $errorCode")
        }
        // The event reports the final connect result and the elapsed milliseconds, both attempts
        // included.
        listeners.forEach { listener ->
            listener.onEvent(
                P2PEvent(
                    connectParams.deviceId, getTransportName(), "connect",
                    errorCode.toString(),
                    System.currentTimeMillis() - startTime
                )
            )
        }
        if (errorCode < 0) {
            state.set(State.CLOSED)
            listeners.forEach { listener ->
                listener.onConnectError(P2PException(errorCode, "Connect failed"))
            }
            return errorCode
        }

        // This handle is used for every read, write, close and getTransportType call.
        connectionHandle = errorCode
        state.set(State.CONNECTED)
        listeners.forEach { listener ->
            listener.onConnected()
        }
        thread(
            start = true,
            name = "p2p.${connectParams.deviceId}"
        ) {
            // Each read fills at most 256 bytes and is appended to packet, so a frame may span
            // several reads and one read may complete several frames.
            val buffer = ByteArray(256)
            val packet = Buffer()
            var status = 0
            readLoop@ while (state.get() == State.CONNECTED) {
                status = read(connectionHandle, buffer)
                if (status >= 0) {
                    stats.totalRecvBytes += status
                    packet.write(buffer, 0, status)
                    // Frame: magic(4) version(1) channel(1) length(4) id(4) payload(length)
                    while (packet.size >= 14) {
                        // peek reads the header without consuming it; skipping magic, version and
                        // channel (6 bytes) leaves the signed length.
                        val snapshot = packet.peek()
                        snapshot.skip(6)
                        val dataLen = snapshot.readInt()
                        // A length with its top bit set reads as negative; the loop ends and the
                        // close reports ERROR_INVALID_PARAMETER.
                        if (dataLen < 0) {
                            LogUtils.eTag("WKP2PConnection", "Invalid frame length $dataLen")
                            status = ERROR_INVALID_PARAMETER
                            break@readLoop
                        }
                        // Example: dataLen 20 needs 34 buffered bytes; with 30 buffered, the loop
                        // waits for the next read.
                        if (packet.size >= dataLen.toLong() + 14) {
                            // Magic and version are skipped, not checked.
                            packet.skip(4)
                            packet.skip(1)
                            val channel = packet.readByte()
                            // The length is skipped because dataLen already holds it.
                            packet.skip(4)
                            val id = packet.readInt()
                            val payload = packet.readByteArray(dataLen.toLong())
                            // The mask turns the signed byte into 0..255.
                            dispatchPacket(id, channel.toInt() and 0xFF, payload)
                        } else {
                            break
                        }
                    }
                } else if (status == ERROR_TIMEOUT) {
                    // timeout
                    continue
                } else {
                    // Any other negative read result ends the loop and becomes the close status.
                    LogUtils.eTag("WKP2PConnection", "Read failed $status")
                    break
                }
            }
            // Runs however the loop ended. The reported status is the last value of status: a read
            // error, ERROR_INVALID_PARAMETER, or, when close changed the state, ERROR_TIMEOUT or a
            // byte count.
            close(connectionHandle)
            connectionHandle = -1
            state.set(State.CLOSED)
            // The counters are reset so a later connection starts from zero.
            stats.totalSendBytes = 0
            stats.totalRecvBytes = 0
            // Every pending request is failed before the list is cleared, then listeners get
            // onConnectionClosed.
            pendingRequests.forEach { request ->
                listeners.forEach { listener ->
                    listener.onRequestError(request, P2PException(status, "Connection closed"))
                    listener.onEvent(
                        P2PEvent(
                            connectParams.deviceId, getTransportName(),
                            request.method.value.toString(), status.toString(), 0, "closed"
                        )
                    )
                }
            }
            // Cleared only after every listed request has been failed.
            pendingRequests.clear()
            listeners.forEach { listener ->
                listener.onConnectionClosed(P2PException(status, "Connection closed"))
            }
        }
        return 0
    }

    /**
     * Names the transport of the current handle for events; values other than 0, 1 and 2 give
     * "unknown".
     */
    override fun getTransportName(): String {
        return when (val transportType = getTransportType(connectionHandle)) {
            0 -> "p2p"
            1 -> "relay"
            2 -> "tcp"
            else -> {
                "unknown"
            }
        }
    }

    companion object {
        /**
         * Written as the first four bytes of each outgoing frame; the magic of incoming frames is
         * skipped.
         */
        private const val CONNECT_MAGIC = 0xA0D0B09
        /**
         * Packets on this channel get no receive log and no event, only onResponse.
         */
        private const val METHOD_DEBUG = 5

        /**
         * Loads the native library once, before any external function here is used.
         */
        init {
            System.loadLibrary("p2p")
        }

        external fun initialize(licence: String)

        external fun connect(did: String, server: String): Int

        external fun close(handle: Int): Int

        external fun write(handle: Int, buffer: ByteArray): Int

        external fun read(handle: Int, buffer: ByteArray): Int

        external fun connectBreak(): Int

        external fun getTransportType(handle: Int): Int

        external fun getNetworkInfo(did: String): P2PNetworkInfo

        /**
         * Uses fullDid as is, with no dsk retry, and touches no connection's state or listeners.
         */
        private fun runProbe(connectParams: P2PConnectParams, emitter: CompletableEmitter) {
            val errorCode = connect(connectParams.fullDid, connectParams.server)
            // Only a non-negative result completes. The probe handle is closed at once.
            if (errorCode >= 0) {
                close(errorCode)
                emitter.onComplete()
            } else {
                emitter.onError(P2PException(errorCode, "Connect failed"))
            }
        }

        /**
         * Each subscription runs its own probe on the io scheduler, so subscribing twice connects
         * twice.
         */
        fun testConnection(connectParams: P2PConnectParams): Completable {
            return Completable.create { emitter ->
                runProbe(connectParams, emitter)
            }.subscribeOn(Schedulers.io())
        }
    }
}
