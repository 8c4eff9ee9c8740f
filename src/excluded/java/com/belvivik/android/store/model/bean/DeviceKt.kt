/*
 * Derives type, firmware state, session, display name and feature flags for a Device from its raw
 * fields. The kind code becomes a DeviceType, which drives the legacy check, the P2P protocol
 * version, the fallback name and the feature gates. Update checks compare semver strings in info
 * against parsed versions in latestFirmware. A missing or unparseable value ends the chain in
 * null, which yields a fixed default. Nothing is cached, so each read recomputes from the current
 * fields.
 */
@file:JvmName("DeviceKt")

package com.belvivik.android.store.model.bean

import com.belvivik.android.wuuklib.util.UtilFile
import com.belvivik.p2p.P2PVersion
import com.belvivik.p2p.model.DeviceType
import p2p.P2PSession
import net.swiftzer.semver.SemVer
import version.parseOrNull

/**
 * A null type makes p2p throw and makes name fall back to an empty string.
 */
val Device.type: DeviceType?
    get() = DeviceType.fromKind(_kind)

/**
 * Only W0001 can be legacy: baseVersion "1.0.80" has major 1 and is legacy, while "2.2.32" is not;
 * a parse failure is printed and counts as not legacy.
 */
val Device.isLegacyFirmware: Boolean
    get() = if (type == DeviceType.W0001) {
        try {
            SemVer.parse(baseVersion ?: "").major == 1
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    } else {
        false
    }

/**
 * Builds a new session on every read; a legacy W0001 gets V1 and every other known type gets V2,
 * while an unknown kind throws.
 */
val Device.p2p: P2PSession
    get() = type?.let { P2PSession.create(sn, it, did, initString, if (isLegacyFirmware) P2PVersion.V1 else P2PVersion.V2) }
        ?: throw IllegalArgumentException("Invalid device kind: $_kind")

/**
 * Only builds the path from the serial number; it does not check that the file exists.
 */
val Device.coverImage: String
    get() = "${UtilFile.getDirectory()}/$sn.jpg"

/**
 * A stored name wins unless it is null or empty; setting an empty string brings back the generic
 * label on the next read.
 */
var Device.name: String
    get() = _name.takeUnless { it.isNullOrEmpty() } ?: when (type) {
        DeviceType.W0001 -> if (isOwned) "Smart Doorbell" else "Shared Doorbell"
        DeviceType.B0210 -> if (isOwned) "Smart Base Station" else "Shared Base Station"
        DeviceType.Y0310, DeviceType.Y0410 -> if (isOwned) "Smart Camera" else "Shared Camera"
        else -> ""
    }
    set(value) {
        _name = value
    }

/**
 * Only the exact category "owned" counts, so null or any other value is treated as shared.
 */
val Device.isOwned: Boolean
    get() = category == "owned"

/**
 * Shared devices are always compatible; an owned device needs all four parts at or above their
 * minimums, e.g. base 2.1.0 against minimum 2.2.0 gives false, while any missing or unparseable
 * value gives true.
 */
val Device.isCompatibleVersion: Boolean
    get() = if (!isOwned) true else {
        info?.baseVersion?.let { SemVer.parseOrNull(it) }?.let { baseVersion ->
            info?.wifiVersion?.let { SemVer.parseOrNull(it) }?.let { wifiVersion ->
                info?.dspVersion?.let { SemVer.parseOrNull(it) }?.let { dspVersion ->
                    info?.mcuVersion?.let { SemVer.parseOrNull(it) }?.let { mcuVersion ->
                        latestFirmware?.parsedMinimumBaseVersion?.let { minimumBaseVersion ->
                            latestFirmware?.parsedMinimumWifiVersion?.let { minimumWifiVersion ->
                                latestFirmware?.parsedMinimumDspVersion?.let { minimumDspVersion ->
                                    latestFirmware?.parsedMinimumMcuVersion?.let { minimumMcuVersion ->
                                        baseVersion >= minimumBaseVersion &&
                                            wifiVersion >= minimumWifiVersion &&
                                            dspVersion >= minimumDspVersion &&
                                            mcuVersion >= minimumMcuVersion
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } ?: true
    }
/**
 * True when any one of the four parts is older than the latest, e.g. wifi 1.0.3 against 1.0.4;
 * shared devices and any missing value give false.
 */
val Device.hasNewVersion: Boolean
    get() = if (!isOwned) false else {
        info?.baseVersion?.let { SemVer.parseOrNull(it) }?.let { baseVersion ->
            info?.wifiVersion?.let { SemVer.parseOrNull(it) }?.let { wifiVersion ->
                info?.dspVersion?.let { SemVer.parseOrNull(it) }?.let { dspVersion ->
                    info?.mcuVersion?.let { SemVer.parseOrNull(it) }?.let { mcuVersion ->
                        latestFirmware?.parsedBaseVersion?.let { latestBaseVersion ->
                            latestFirmware?.parsedWifiVersion?.let { latestWifiVersion ->
                                latestFirmware?.parsedDspVersion?.let { latestDspVersion ->
                                    latestFirmware?.parsedMcuVersion?.let { latestMcuVersion ->
                                        baseVersion < latestBaseVersion ||
                                            wifiVersion < latestWifiVersion ||
                                            dspVersion < latestDspVersion ||
                                            mcuVersion < latestMcuVersion
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } ?: false
    }

/**
 * Compares only the base version and ignores ownership.
 */
val Device.b0210HasNewVersion: Boolean
    get() = info?.baseVersion?.let { SemVer.parseOrNull(it) }?.let { baseVersion ->
        latestFirmware?.parsedBaseVersion?.let { latestBaseVersion ->
            baseVersion < latestBaseVersion
        }
    } ?: false

/**
 * Compares wifi, DSP and MCU but not base, and ignores ownership; all three parts on both sides
 * must parse, or the result is false.
 */
val Device.y0410HasNewVersion: Boolean
    get() = info?.wifiVersion?.let { SemVer.parseOrNull(it) }?.let { wifiVersion ->
        info?.dspVersion?.let { SemVer.parseOrNull(it) }?.let { dspVersion ->
            info?.mcuVersion?.let { SemVer.parseOrNull(it) }?.let { mcuVersion ->
                latestFirmware?.parsedWifiVersion?.let { latestWifiVersion ->
                    latestFirmware?.parsedDspVersion?.let { latestDspVersion ->
                        latestFirmware?.parsedMcuVersion?.let { latestMcuVersion ->
                            wifiVersion < latestWifiVersion ||
                                dspVersion < latestDspVersion ||
                                mcuVersion < latestMcuVersion
                        }
                    }
                }
            }
        }
    } ?: false

/**
 * A null or unparseable baseVersion falls back to 0.0.0 before comparing.
 */
val Device.isDetectionZoneSupported: Boolean
    get() = when (type) {
        // W0001 v2.2.32 and above
        DeviceType.W0001 -> (SemVer.parseOrNull(baseVersion ?: "") ?: SemVer()) >= SemVer(2, 2, 32, null, null)
        // Y0310 and Y0410 always support the feature
        DeviceType.Y0310, DeviceType.Y0410 -> true
        else -> false
    }

/**
 * Every type except W0001 is true; W0001 needs a base version strictly above 1.0.75, so 1.0.75
 * gives false and 1.0.76 gives true.
 */
val Device.hasHumanDetection: Boolean
    get() = type != DeviceType.W0001 || (SemVer.parseOrNull(baseVersion ?: "") ?: SemVer()) > SemVer(1, 0, 75, null, null)
