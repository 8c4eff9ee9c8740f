/*
 * Holds one device record, read by Gson through the serialized names, and derives connection,
 * display, firmware and feature answers from it on each access. Connection parameters pick the P2P
 * protocol version from the type and base version, and the P2P session is obtained from those
 * parameters together with the type. Upgrade and compatibility checks compare the versions the
 * device reports in info against latestFirmware, so both should be filled in before these results
 * mean anything. Ownership comes from category, and it gates the firmware checks and the fallback
 * name.
 */
package com.belvivik.android.store.model.bean

import com.blankj.utilcode.util.SPStaticUtils
import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.network.p2p.P2PSession
import com.belvivik.android.store.util.UtilFile
import com.belvivik.common.SemVer
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PVersion
import com.google.gson.annotations.SerializedName

data class Device(
    val sn: String,
    @field:SerializedName("name") var _name: String?,
    @field:SerializedName("kind") val type: DeviceType,
    val owner: String,
    val category: String,
    @field:SerializedName("subscription_info") var subscription: Subscription? = null,
    val settings: DeviceSettings? = null,
    @field:SerializedName("paired_devices") var pairedDevices: List<Device>? = null,
    val model: String? = null,
    @field:SerializedName("rule_name") val ruleName: String? = null,
    @field:SerializedName("base_version") val version: SemVer? = null,
    var did: String,
    var dsk: String,
    @field:SerializedName("init_string") val initString: String,
    var info: DeviceInfo? = null,
    var latestFirmware: Firmware? = null,
    var onlineStatus: Status = Status.ONLINE,
    var isHasSnoozeRule: Boolean = false,
    var isSleep: Boolean = false,
) {
    /**
     * Built anew on every read, so changes to did, dsk or version take effect at once; for example
     * W0001 at base 1.0.75 gets V1, at 2.0.0 or with no version it gets V2.
     */
    val connectParams: P2PConnectParams
        get() = P2PConnectParams(
            sn,
            did,
            dsk,
            initString,
            if (isLegacyFirmware) P2PVersion.V1 else P2PVersion.V2
        )

    val coverImage: String
        get() {
            // A snapshot path saved in shared preferences under "snapshot_" plus the serial wins;
            // when none is stored, the path points to the serial's jpg in the default directory.
            val coverImagePath = SPStaticUtils.getString("snapshot_${sn}", "")
            return if (coverImagePath.isEmpty()) {
                "${UtilFile.getDefaultDir()}/${sn}.jpg"
            } else {
                coverImagePath
            }
        }

    fun setName(value: String) {
        this._name = value
    }

    /**
     * When the stored name is null or empty, the type's devName is used, with a "Shared " prefix
     * for devices that are not owned.
     */
    val name: String get() = _name.let {
        if (!it.isNullOrEmpty()) it else when(isOwned) {
            false -> "Shared ${type.devName}"
            true -> type.devName
        }
    }

    val p2p: P2PSession
        get() = P2PSession.obtain(type, connectParams)

    val hasNewVersion: Boolean
        get() {
            if (!isOwned) return false
            // Each component flag falls back to false when info or that component's reported
            // version is null.
            val hasBaseUpgrade = info?.baseVersion?.isLessThan(
                latestFirmware?.baseVersion
            ) ?: false
            val hasWifiUpgrade = info?.wifiVersion?.isLessThan(
                latestFirmware?.wifiVersion
            ) ?: false
            val hasDspUpgrade = info?.dspVersion?.isLessThan(
                latestFirmware?.dspVersion
            ) ?: false
            val hasMcuUpgrade = info?.mcuVersion?.isLessThan(
                latestFirmware?.mcuVersion
            ) ?: false
            // The when has no else branch, so every new DeviceType value must be added here and in
            // the other exhaustive type checks below, or the code will not compile.
            return when (type) {
                DeviceType.B0110,
                DeviceType.B0210,
                DeviceType.Y0310,
                DeviceType.Y0510,
                DeviceType.Y0110,
                DeviceType.Y0910,
                DeviceType.BA530,
                DeviceType.BA531,
                DeviceType.BA540 -> hasBaseUpgrade

                DeviceType.Y0210,
                DeviceType.Y0410,
                DeviceType.Y0420 -> hasWifiUpgrade ||
                    hasDspUpgrade ||
                    hasMcuUpgrade

                DeviceType.W0001 -> hasBaseUpgrade ||
                    hasWifiUpgrade ||
                    hasDspUpgrade ||
                    hasMcuUpgrade
            }
        }

    val isCompatibleVersion: Boolean get() {
        // Unlike hasNewVersion, missing data counts as compatible here: a null info or a null
        // reported version yields true.
        if (!isOwned) return true
        val isBaseVersionCompatible = info?.baseVersion?.isGreaterThanOrEqual(
            latestFirmware?.minimumBaseVersion
        ) ?: true
        val isWifiVersionCompatible = info?.wifiVersion?.isGreaterThanOrEqual(
            latestFirmware?.minimumWifiVersion
        ) ?: true
        val isDspVersionCompatible = info?.dspVersion?.isGreaterThanOrEqual(
            latestFirmware?.minimumDspVersion
        ) ?: true
        val isMcuVersionCompatible = info?.mcuVersion?.isGreaterThanOrEqual(
            latestFirmware?.minimumMcuVersion
        ) ?: true
        return when (type) {
            DeviceType.B0110,
            DeviceType.B0210,
            DeviceType.Y0310,
            DeviceType.Y0510,
            DeviceType.Y0110,
            DeviceType.Y0910,
            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> isBaseVersionCompatible

            DeviceType.Y0210,
            DeviceType.Y0410,
            DeviceType.Y0420 -> isWifiVersionCompatible &&
                isDspVersionCompatible &&
                isMcuVersionCompatible

            DeviceType.W0001 -> isBaseVersionCompatible &&
                isWifiVersionCompatible &&
                isDspVersionCompatible &&
                isMcuVersionCompatible
        }
    }

    /**
     * Only the exact string "owned" counts; any other category, including a different case, is
     * treated as shared.
     */
    val isOwned: Boolean
        get() = category == "owned"

    // Device types are matched here by their enum ordinal.
    fun isDetectionZoneSupported(): Boolean = when (type.ordinal) {
        // Ordinal 0 needs base version 2.2.32 or later in info, and with no info it is
        // unsupported.
        0 -> info?.baseVersion?.isGreaterThanOrEqual(SemVer(2, 2, 32)) ?: false

        3, 4, 7, 8, 9, 12, 11, 2, 10, 5 -> true

        else -> false
    }

    fun isHumanDetectionSupported(): Boolean = when (type) {
        DeviceType.B0110,
        DeviceType.B0210,
        DeviceType.Y0310,
        DeviceType.Y0510,
        DeviceType.Y0410,
        DeviceType.Y0420,
        DeviceType.Y0210,
        DeviceType.Y0110,
        DeviceType.Y0910,
        DeviceType.BA530,
        DeviceType.BA531,
        DeviceType.BA540 -> true

        // W0001 needs a reported base version of at least 1.0.75, so 1.0.74 gives false.
        DeviceType.W0001 -> info?.baseVersion?.isGreaterThanOrEqual(
            SemVer(1, 0, 75)
        ) ?: false
    }

    fun isRecordWithoutSoundSupported(): Boolean = when (type) {
        DeviceType.B0110,
        DeviceType.B0210,
        DeviceType.W0001 -> false

        DeviceType.Y0310,
        DeviceType.Y0510,
        DeviceType.Y0110,
        DeviceType.Y0910,
        DeviceType.BA530,
        DeviceType.BA531,
        DeviceType.BA540 -> info?.baseVersion?.isGreaterThanOrEqual(
            SemVer(1, 0, 87)
        ) ?: false

        DeviceType.Y0410,
        DeviceType.Y0420,
        DeviceType.Y0210 -> true
    }

    fun isVehiclePetDetectionSupported(): Boolean = when (type) {
        // This check reads the base_version sent with the record, not info.baseVersion; Y0110 at
        // 1.1.33 gives false and at 1.1.34 gives true, and a null version gives false.
        DeviceType.Y0110 -> version?.let { it >= SemVer(1, 1, 34) } ?: false
        DeviceType.Y0910 -> version?.let { it >= SemVer(1, 1, 35) } ?: false
        else -> false
    }

    val isCloudStorageEnabled
        get() = subscription?.status == 2 || subscription?.status == 4

    val isDismountAlertSensitivitySupported
        get() = when (type) {
            DeviceType.Y0410,
            DeviceType.Y0420 -> true
            else -> false
        }

    /**
     * A null version gives false, so the device then connects with V2.
     */
    val isLegacyFirmware
        get() = type == DeviceType.W0001 && version?.major == 1

    // Device types are matched here by their enum ordinal.
    fun isMotionTrackingSupported(): Boolean = when (type.ordinal) {
        4, 9, 12, 11 -> true
        else -> false
    }
}
