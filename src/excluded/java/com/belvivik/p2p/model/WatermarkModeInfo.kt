package com.belvivik.p2p.model

import androidx.annotation.Keep

/**
 * Equality and hashCode depend only on osd, so equal values are interchangeable.
 */
@Keep   //声明 一定 不要混淆
data class WatermarkModeInfo(val osd: Int)
