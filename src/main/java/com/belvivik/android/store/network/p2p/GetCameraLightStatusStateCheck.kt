/*
 * True only when state truncates to 1. For example, 1.0 or 1.9 pass, while 0.5 or a missing key
 * fail.
 */
package com.belvivik.android.store.network.p2p

// state == 1时，电灯是亮的。辅助判断电灯是否已开启。
internal object GetCameraLightStatusStateCheck :
    (Map<String, Double>) -> Boolean {
    override fun invoke(it: Map<String, Double>): Boolean {
        return it["state"]?.toInt() == 1
    }
}
