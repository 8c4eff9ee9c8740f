/*
 * Holds the app's remote configuration: a Gson-mapped data class of feature flags, device lists,
 * regional peer-server lists, an optional startup dialog and a version string. The companion keeps
 * one process-wide `current` instance. It is first loaded from AppPreferences, or built from
 * hard-coded defaults when nothing is stored. update() fetches a fresh configuration on an IO
 * thread, then on the main thread saves it to preferences and replaces `current`. Later reads of
 * `current` see the new values, and the next launch starts from the saved copy.
 */
package com.belvivik.android.store.model

import android.os.Build
import com.google.gson.annotations.SerializedName
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.InitialConfigurationService
import com.belvivik.android.store.util.AppPreferences
import com.belvivik.android.store.util.addToComposite
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Each property takes its value from the JSON key named in its SerializedName; the list, dialog
 * and version properties are nullable, so callers must handle null.
 */
data class Configuration(
    @SerializedName("sentry_dsn") val sentryDsn: String,
    @SerializedName("enable_zendesk_live_chat") val isZendeskEnabled: Boolean,
    @SerializedName("aes_whitelist") val aesWhitelist: List<String>?,
    @SerializedName("new_player_whitelist") val newPlayerWhitelist: List<String>?,
    @SerializedName("old_player_blacklist") val oldPlayerWhitelist: List<String>?,
    @SerializedName("enable_b0210") val isEnableB0210: Boolean,
    @SerializedName("enable_y0410") val isEnableY0410: Boolean,
    @SerializedName("enable_y0310") val isEnableY0310: Boolean,
    @SerializedName("enable_ba530") val isEnableBA530: Boolean,
    @SerializedName("enable_ba540") val isEnableBA540: Boolean,
    @SerializedName("enable_y0210") val isEnableY0210: Boolean,
    @SerializedName("enable_y0510") val isEnableY0510: Boolean,
    @SerializedName("enable_y0110") val isEnableY0110: Boolean,
    @SerializedName("enable_b0110") val isEnableB0110: Boolean,
    @SerializedName("enable_y0910") val isEnableY0910: Boolean,
    @SerializedName("enable_store") val isEnableStore: Boolean,
    @SerializedName("p2p_server_use") val p2pServerUse: List<String>?,
    @SerializedName("p2p_server_usw") val p2pServerUsw: List<String>?,
    @SerializedName("p2p_server_eu") val p2pServerEu: List<String>?,
    @SerializedName("p2p_server_au") val p2pServerAu: List<String>?,
    @SerializedName("startup_dialog") val startupDialog: StartupDialogBean?,
    @SerializedName("latest_android_version") val latestAndroidVersion: String?
) {
    // Tests substrings of did in the fixed order USE, USW, EU, AU, and the first match wins, so a
    // did containing both "USE" and "EU" gets p2pServerUse. With no match, or when the matched
    // list is null, the result is null.
    fun p2pServersFor(did: String): List<String>? {
        return when {
            did.contains("USE") -> p2pServerUse
            did.contains("USW") -> p2pServerUsw
            did.contains("EU") -> p2pServerEu
            did.contains("AU") -> p2pServerAu
            else -> null
        }
    }

    // True only when the list contains this device's key, built as "BRAND MODEL(RELEASE)", e.g.
    // "Acme X1(12)"; a null list gives false.
    val useOldPlayer: Boolean
        get() {
            return this.oldPlayerWhitelist?.contains("${Build.BRAND} ${Build.MODEL}(${Build.VERSION.RELEASE})")
                ?: false
        }

    companion object {
        private const val DEFAULT_SENTRY_DSN =
            "https://SENTRY_PUBLIC_KEY@sentry.example/4"

        /**
         * Set once, when the companion is first used. The defaults enable the first seven listed
         * flags, disable the other four, and leave all lists, the dialog and the version null.
         */
        var current: Configuration =
            AppPreferences.instance.configuration
                ?: Configuration(
                    sentryDsn = DEFAULT_SENTRY_DSN,
                    isZendeskEnabled = true,
                    aesWhitelist = null,
                    newPlayerWhitelist = null,
                    oldPlayerWhitelist = null,
                    isEnableB0210 = true,
                    isEnableY0410 = true,
                    isEnableY0310 = true,
                    isEnableBA530 = true,
                    isEnableBA540 = true,
                    isEnableY0210 = true,
                    isEnableY0510 = true,
                    isEnableY0110 = false,
                    isEnableB0110 = false,
                    isEnableY0910 = false,
                    isEnableStore = false,
                    p2pServerUse = null,
                    p2pServerUsw = null,
                    p2pServerEu = null,
                    p2pServerAu = null,
                    startupDialog = null,
                    latestAndroidVersion = null
                )

        fun update() {
            val disposable = InitialConfigurationService.getInitialConfiguration()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .extractData()
                .subscribe { configuration ->
                    AppPreferences.instance.let { pref ->
                        pref.configuration = configuration
                    }
                    // Preferences are written before `current` is replaced, so the stored copy
                    // matches the value now in use.
                    current = configuration!!
                }
            // The subscription is registered with globalDisposables rather than kept here.
            disposable.addToComposite(globalDisposables)
        }
    }
}
