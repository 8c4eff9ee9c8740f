/*
 * Fetches an image for Glide over a peer-to-peer session described entirely by the request URL.
 * loadData reads the device and connection values from the query and the remote file path from the
 * URL path, transfers that file into a temp file, and hands its bytes to the callback. The temp
 * file is deleted when the transfer ends, and cancel or cleanup dispose the running transfer
 * through the shared composite.
 */
package com.belvivik.android.store.network.p2p

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.util.addToComposite
import com.belvivik.p2p.P2PConnectParams
import app.util.deletePath
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.net.URI
import java.nio.ByteBuffer
import java.nio.file.Files

class P2PImageDataFetcher(private val url: String) : DataFetcher<ByteBuffer> {
    /**
     * Holds the subscription started by loadData so that cancel and cleanup can dispose it.
     */
    private val disposables = CompositeDisposable()

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in ByteBuffer>) {
        // The query string carries the device and connection parameters; nothing is loaded if one is missing
        val download = URI(url).let { uri ->
            uri.query?.split("&")?.map {
                // A pair without "=" maps to itself ("a" gives a to a), and extra "=" stay in
                // the value ("k=x=y" gives k to x=y).
                it.split("=", limit = 2).let { parts -> parts.first() to parts.last() }
            }?.toMap()?.takeIf { queryMap ->
                val type = queryMap["deviceType"]?.toInt()?.let { DeviceType.fromInt(it) }
                val id = queryMap["deviceId"]
                val did = queryMap["did"]
                val dsk = queryMap["dsk"]
                val server = queryMap["server"]
                type != null && id != null && did != null && dsk != null && server != null
            }?.let { Pair(it, uri.path) }
        }?.let {
            // The temp file name starts with the device id and the current time, for example
            // "cam1-1700000000000".
            val destinationPath = Files.createTempFile(
                    "${it.first["deviceId"]}-${System.currentTimeMillis()}",
                    ".tmp"
            )
            // The non-null assertion holds because the takeIf check above already rejected a
            // missing or unmapped device type.
            val type = it.first["deviceType"]?.toInt()?.let { v -> DeviceType.fromInt(v) }!!
            val p2p = P2PSession.create(type, P2PConnectParams(
                    it.first["deviceId"]!!,
                    it.first["did"]!!,
                    it.first["dsk"]!!,
                    it.first["server"]!!
            ))
            // doFinally runs only after the subscriber has been signalled, so the file is read
            // before it is deleted.
            p2p.transferFile(it.second, destinationPath.toAbsolutePath().toString())
                    .doFinally { destinationPath.deletePath() }
        }

        if (download == null) {
            callback.onLoadFailed(IllegalArgumentException("Missing device or connection parameters"))
            return
        }

        download.subscribe({
            callback.onDataReady(ByteBuffer.wrap(File(it).readBytes()))
        }, {
            // Only the message is kept, so the original exception type is lost.
            callback.onLoadFailed(IllegalStateException(it.message))
        }).addToComposite(disposables)
    }

    override fun getDataClass(): Class<ByteBuffer> = ByteBuffer::class.java

    override fun cleanup() = disposables.clear()

    /**
     * Clearing disposes the transfer but leaves the composite usable for a later load.
     */
    override fun cancel() = disposables.clear()

    override fun getDataSource(): DataSource = DataSource.LOCAL
}
