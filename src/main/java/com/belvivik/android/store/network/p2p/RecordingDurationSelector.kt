/*
 * Picks the duration out of a RecordingDurationInfo, typed as a nullable Int.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.RecordingDurationInfo

object RecordingDurationSelector : (RecordingDurationInfo) -> Int? {
    override fun invoke(it: RecordingDurationInfo): Int? = it.duration
}
