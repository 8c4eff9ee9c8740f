/*
 * Builds the "p2p" URLs that P2PModelLoader.handles accepts. Each URL puts a resource path first.
 * Its query carries the device id, the device type's value and the did, dsk and server fields of
 * the connect params. All values are interpolated verbatim, with no escaping.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PConnectParams

object P2PUrlBuilder {
    fun buildFaceUrl(
        profileId: String,
        featureId: String,
        deviceId: String,
        deviceType: DeviceType,
        connectParams: P2PConnectParams
    ): String =
        "p2p:///face/$profileId/$featureId?deviceId=$deviceId&deviceType=${deviceType.value}&did=${connectParams.did}&dsk=${connectParams.dsk}&server=${connectParams.server}"

    fun buildFaceProfileUrl(
        profileId: String,
        deviceId: String,
        deviceType: DeviceType,
        connectParams: P2PConnectParams
    ): String =
        "p2p:///face_profile/$profileId?deviceId=$deviceId&deviceType=${deviceType.value}&did=${connectParams.did}&dsk=${connectParams.dsk}&server=${connectParams.server}"

    fun buildFileUrl(
        filename: String,
        deviceId: String,
        deviceType: DeviceType,
        connectParams: P2PConnectParams
    ): String =
        "p2p://$filename?deviceId=$deviceId&deviceType=${deviceType.value}&did=${connectParams.did}&dsk=${connectParams.dsk}&server=${connectParams.server}"
}
