/*
 * Converts a WatermarkModeInfo's osd value into a Watermark.Mode.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.Watermark
import com.belvivik.android.store.model.WatermarkModeInfo

internal object GetWatermarkModeOf: (WatermarkModeInfo) -> Watermark.Mode {
    override fun invoke(it: WatermarkModeInfo): Watermark.Mode {
        // The !! throws NullPointerException if fromInt returns null for this osd value.
        return Watermark.Mode.fromInt(it.osd)!!
    }
}
