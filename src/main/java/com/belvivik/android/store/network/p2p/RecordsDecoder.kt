/*
 * Parses a binary P2P payload into VideoRecords, reading ten-byte records until the buffer is
 * empty and keeping those with a late enough start timestamp.
 */
package com.belvivik.android.store.network.p2p

import okio.Buffer
import com.belvivik.android.store.model.bean.VideoRecord
import com.belvivik.p2p.P2PResponse
import java.util.ArrayList

object RecordsDecoder : (P2PResponse) -> List<VideoRecord> {
    override fun invoke(it: P2PResponse): List<VideoRecord> {
        val buffer = Buffer()
        buffer.write(it.payload)
        val records = ArrayList<VideoRecord>()
        // Each record: two ints followed by two bytes
        while (buffer.size > 0L) {
            val startTimestamp = buffer.readInt()
            val duration = buffer.readInt()
            val type = buffer.readByte().toInt()
            val triggerType = buffer.readByte().toInt()
            // Skip records stamped before 2021-05-01 UTC
            if (startTimestamp > 1619827200) {
                records.add(VideoRecord(startTimestamp, duration, type, triggerType))
            }
        }
        return records
    }
}
