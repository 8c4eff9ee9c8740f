/*
 * Keeps byte totals that callers raise directly and turns them into per-interval rates; the rates
 * mean bytes per second only if updateRates runs once a second.
 */
package com.belvivik.p2p

/**
 * P2P Statistics: Tracks and reports data transfer volume and rate.
 */
class P2PStatistics(
    var totalSendBytes: Int = 0,
    var totalRecvBytes: Int = 0,
    var sendBytesPerSecond: Int = 0,
    var recvBytesPerSecond: Int = 0
) {
    /**
     * Totals at the previous updateRates call; starting at 0, the first call reports the whole
     * totals as the rate.
     */
    private var lastSendBytes = 0
    private var lastRecvBytes = 0

    /**
     * Updates the bytes-per-second rates based on the difference from the last call.
     */
    fun updateRates() {
        // For example, 5000 then 7000 gives 2000; totals that shrank give a negative rate.
        sendBytesPerSecond = totalSendBytes - lastSendBytes
        recvBytesPerSecond = totalRecvBytes - lastRecvBytes

        lastSendBytes = totalSendBytes
        lastRecvBytes = totalRecvBytes
    }

    /**
     * Compares only the four public counters; the last-call snapshots are ignored, as in hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is P2PStatistics) return false

        if (totalSendBytes != other.totalSendBytes) return false
        if (totalRecvBytes != other.totalRecvBytes) return false
        if (sendBytesPerSecond != other.sendBytesPerSecond) return false
        if (recvBytesPerSecond != other.recvBytesPerSecond) return false

        return true
    }

    override fun hashCode(): Int {
        var result = totalSendBytes
        result = 31 * result + totalRecvBytes
        result = 31 * result + sendBytesPerSecond
        result = 31 * result + recvBytesPerSecond
        return result
    }

    override fun toString(): String {
        return "P2PStatistics(totalSendBytes=$totalSendBytes, totalRecvBytes=$totalRecvBytes, sendBytesPerSecond=$sendBytesPerSecond, recvBytesPerSecond=$recvBytesPerSecond)"
    }
}
