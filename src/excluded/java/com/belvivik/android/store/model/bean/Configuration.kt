/*
 * Holds the app's remote configuration, read by Gson from snake_case JSON keys, and keeps one
 * shared instance in the companion object. That instance starts from the configuration cached in
 * AppPrefs, or from a built-in default when nothing is cached. update() fetches a fresh copy on an
 * IO thread; on success, on the main thread, it stores the copy and replaces current. getServer
 * turns a device id into a region code and that region's peer-to-peer server list.
 */
package com.belvivik.android.store.model.bean

import com.belvivik.android.store.network.http.service.ConfigurationService
import com.belvivik.android.store.other.util.AppPrefs
import dialog.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.Pair
import reactive.logged
import reactive.withRetry
import reactive.withTimeout
import com.google.gson.annotations.SerializedName

data class Configuration(
        @field:SerializedName("sentry_dsn") val sentryDsn: String,
        @field:SerializedName("enable_zendesk_live_chat") val isZendeskEnabled: Boolean,
        @field:SerializedName("aes_whitelist") val aesWhitelist: List<String>?,
        @field:SerializedName("new_player_whitelist") val newPlayerWhitelist: List<String>?,
        @field:SerializedName("old_player_blacklist") val oldPlayerWhitelist: List<String>?,
        @field:SerializedName("enable_b0210") val isEnableB0210: Boolean,
        @field:SerializedName("enable_y0410") val isEnableY0410: Boolean,
        @field:SerializedName("enable_y0310") val isEnableY0310: Boolean,
        @field:SerializedName("enable_y0210") val isEnableY0210: Boolean,
        @field:SerializedName("enable_y0510") val isEnableY0510: Boolean,
        @field:SerializedName("enable_y0110") val isEnableY0110: Boolean,
        @field:SerializedName("enable_b0110") val isEnableB0110: Boolean,
        @field:SerializedName("enable_y0910") val isEnableY0910: Boolean,
        @field:SerializedName("enable_store") val isEnableStore: Boolean,
        @field:SerializedName("p2p_server_use") val p2pServerUse: List<String>?,
        @field:SerializedName("p2p_server_usw") val p2pServerUsw: List<String>?,
        @field:SerializedName("p2p_server_eu") val p2pServerEu: List<String>?,
        @field:SerializedName("p2p_server_au") val p2pServerAu: List<String>?,
        @field:SerializedName("startup_dialog") val startupDialog: StartupDialogBean?,
        /**
         * Latest android version
         */
        @field:SerializedName("latest_android_version") val latestAndroidVersion: String?
) {

    companion object {
        private const val DEFAULT_SENTRY_DSN =
                "https://SENTRY_KEY@sentry.example/SENTRY_PROJECT_ID"

        /**
         * Set once when the companion loads. The default is built from positional arguments in
         * constructor order: live chat off, the B0210, Y0410, Y0310, Y0210 and Y0510 flags on, the
         * other flags and the store off, and every list, the dialog and the version null.
         */
        var current: Configuration =
                AppPrefs.getCachedConfiguration() ?: Configuration(
                        DEFAULT_SENTRY_DSN,
                        false,
                        null,
                        null,
                        null,
                        true,
                        true,
                        true,
                        true,
                        true,
                        false,
                        false,
                        false,
                        false,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null
                )

        /**
         * Each call starts its own request. If calls overlap, whichever succeeds last sets
         * current.
         */
        fun update() {
            ConfigurationService.fetchConfiguration()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .withRetry()
                    .withTimeout()
                    .logged("Configuration")
                    .subscribe({
                        // The new copy is stored before current changes. This runs on the main
                        // thread because of observeOn, so current is only ever replaced there.
                        AppPrefs.saveConfiguration(it)
                        current = it
                    }, {
                        // On failure the cached or default value stays in effect.
                    })
                    .addTo(globalDisposables)
        }
    }

    // The checks run top to bottom as case-sensitive substring tests, and the first match wins.
    // For example, "X-USW-EU" gives ("USW", p2pServerUsw), because USW is tested before EU. An id
    // matching no region gives ("", null). A matched region can still give a null list when the
    // JSON had no such key.
    fun getServer(did: String): Pair<String, List<String>?> {
        return when {
            did.contains("USE") -> Pair("USE", p2pServerUse)
            did.contains("USW") -> Pair("USW", p2pServerUsw)
            did.contains("EU") -> Pair("EU", p2pServerEu)
            did.contains("AU") -> Pair("AU", p2pServerAu)
            else -> Pair("", null)
        }
    }
}
