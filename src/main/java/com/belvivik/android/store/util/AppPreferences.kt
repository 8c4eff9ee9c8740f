/*
 * Persists app settings and small cached objects in one private SharedPreferences file named
 * "UserPreferences". init must run before any property here is read or written. Objects such as
 * the user, the configuration and the ad cache are stored as Gson JSON strings, while flags,
 * counters and timestamps use the typed getters with fixed defaults. Every write goes through
 * apply(), so the new value is visible in memory at once and reaches disk in the background. Two
 * getters also write: deviceId and isAecEnabled persist a value the first time it is read.
 */
package com.belvivik.android.store.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RomUtils
import com.google.gson.Gson
import com.belvivik.android.store.model.Configuration
import com.belvivik.android.store.model.UserInfo
import com.belvivik.android.store.model.bean.AdModel
import java.util.UUID
import kotlin.properties.Delegates

object AppPreferences {
    // The form some callers use
    val instance: AppPreferences
        get() = this

    /**
     * Delegates.notNull throws IllegalStateException on any read before init assigns it, which
     * makes every accessor below depend on init having run.
     */
    var sharedPreferences: SharedPreferences by Delegates.notNull()

    fun init(context: Context) {
        sharedPreferences =
            context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE)
    }

    var user: UserInfo?
        get() = try {
            // The "" default makes a missing key come back as null, because Gson returns null for
            // empty input; malformed JSON throws instead, is printed and also yields null.
            Gson().fromJson(
                sharedPreferences.getString("user", ""),
                UserInfo::class.java
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        set(value) {
            // Assigning null stores Gson's JSON text "null", which the getter parses back to null.
            sharedPreferences.edit().putString("user", Gson().toJson(value)).apply()
        }

    var isShowCloud: Boolean
        get() = sharedPreferences.getBoolean("show_cloud", false)
        set(value) {
            sharedPreferences.edit().putBoolean("show_cloud", value).apply()
        }

    /**
     * The empty-set default means a missing key reads as an empty set, not null.
     */
    var adClose: Set<String>?
        get() = sharedPreferences.getStringSet("ad_close", LinkedHashSet<String>())
        set(value) {
            sharedPreferences.edit().putStringSet("ad_close", value).apply()
        }

    fun getAdCache(): List<AdModel>? {
        return try {
            // A null default string also parses to null; any parse failure returns null without
            // logging, unlike user.
            Gson().fromJson(
                AppPreferences.sharedPreferences.getString("ad_cache", null),
                GsonUtils.getListType(
                    AdModel::class.java
                )
            )
        } catch (e: Exception) {
            null
        }
    }

    fun setAdCache(list: List<AdModel>?) {
        sharedPreferences.edit().putString("ad_cache", Gson().toJson(list)).apply()
    }

    val deviceId: String
        get() {
            // The first read generates a random UUID and stores it, so later reads return the same
            // ID until the preferences are cleared.
            var id = sharedPreferences.getString("device_id", null)
            if (id == null) {
                id = UUID.randomUUID().toString()
                sharedPreferences.edit().putString("device_id", id).apply()
            }
            return id
        }

    var configuration: Configuration?
        get() = try {
            Gson().fromJson(
                sharedPreferences.getString("configuration", ""),
                Configuration::class.java
            )
        } catch (e: java.lang.Exception) {
            null
        }
        set(environment) {
            sharedPreferences.edit().putString("configuration", Gson().toJson(environment)).apply()
        }

    var isAecEnabled: Boolean
        get() {
            // Defaults to true on Samsung ROMs or when the whitelist holds this device's "BRAND
            // MODEL(RELEASE)" string, for example "Acme X1(13)"; a null whitelist counts as not
            // listed.
            val aecDefault = RomUtils.isSamsung() || Configuration.current.aesWhitelist?.contains(
                Build.BRAND + " " + Build.MODEL + "(" + Build.VERSION.RELEASE + ")"
            ) == true
            val result = sharedPreferences.getBoolean("aec", aecDefault)
            // The first computed default is written back, so later whitelist or configuration
            // changes no longer affect a device that has already read this flag.
            if (!sharedPreferences.contains("aec")) {
                sharedPreferences.edit().putBoolean("aec", result).apply()
            }
            return result
        }
        set(aecNS) {
            sharedPreferences.edit().putBoolean("aec", aecNS).apply()
        }

    var isIgnoreSettingsGuide: Boolean
        get() = sharedPreferences.getBoolean("ignoreSettingsGuide", false)
        set(aecNS) {
            sharedPreferences.edit().putBoolean("ignoreSettingsGuide", aecNS).apply()
        }

    var isIgnorePairFailureCountCheck: Boolean
        get() = sharedPreferences.getBoolean("ignorePairFailureCountCheck", false)
        set(value) {
            sharedPreferences.edit().putBoolean("ignorePairFailureCountCheck", value).apply()
        }

    var pairFailureCount: Int
        get() = sharedPreferences.getInt("pairFailureCount", 0)
        set(value) {
            sharedPreferences.edit().putInt("pairFailureCount", value).apply()
        }

    var isIgnoreMotionSettingCheck: Boolean
        get() = sharedPreferences.getBoolean("ignoreMotionSettingCheck", false)
        set(value) {
            sharedPreferences.edit().putBoolean("ignoreMotionSettingCheck", value).apply()
        }

    var motionSettingLastCheckTime: Long
        get() = sharedPreferences.getLong("motionSettingLastCheckTime", 0)
        set(value) {
            sharedPreferences.edit().putLong("motionSettingLastCheckTime", value).apply()
        }

    var isIgnoreNotificationPermissionCheck: Boolean
        get() = sharedPreferences.getBoolean("ignoreNotificationPermissionCheck", false)
        set(value) {
            sharedPreferences.edit().putBoolean("ignoreNotificationPermissionCheck", value).apply()
        }

    var isIgnoreRequestReadPhoneStatePermission: Boolean
        get() = sharedPreferences.getBoolean("ignoreRequestReadPhoneStatePermission", false)
        set(value) {
            sharedPreferences.edit().putBoolean("ignoreRequestReadPhoneStatePermission", value).apply()
        }
}
