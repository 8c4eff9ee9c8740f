/*
 * Fills a Bundle with the serial number, face ID, source fragment name, parcelable FaceRecInfo and
 * label flag. It uses fixed string keys, which any code reading the Bundle must match exactly.
 */
package com.belvivik.android.store.devices.settings.face

import android.os.Bundle
import com.belvivik.android.store.model.bean.FaceRecInfo

internal class FaceRecProfileNewInstance(
    private val sn: String,
    private val faceID: String,
    private val fromFragment: String,
    private val data: FaceRecInfo,
    private val isLabel: Boolean
) : (Bundle) -> Unit {
    override fun invoke(it: Bundle) {
        it.putString("sn", sn)
        it.putString("faceID", faceID)
        it.putString("fromFragment", fromFragment)
        it.putParcelable("faceRecInfo", data)
        it.putBoolean("isLabel", isLabel)
    }
}
