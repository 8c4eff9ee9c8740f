package com.belvivik.android.store.util

import com.belvivik.android.store.model.DeviceType

/**
 * The support article for each device model, opened in a WebView from help links; models without
 * their own article get the general troubleshooting one.
 */
object DeviceHelpUrls {
    private val base: String
        get() = System.getProperty("help.articles.url", "https://support.vendor.example/hc/en-us/articles/")

    // The index form one caller uses: DeviceHelpUrls[type]
    operator fun get(type: DeviceType?) = getUrl(type)

    fun getUrl(type: DeviceType?): String = base + when (type) {
        DeviceType.Y0310 -> "9133264213401"
        DeviceType.Y0210 -> "9133106580633"
        DeviceType.Y0410 -> "8938361248921"
        DeviceType.Y0510 -> "9133267255065"
        DeviceType.Y0910 -> "22849788880537"
        DeviceType.Y0110 -> "19406488057497"
        DeviceType.B0110 -> "19406579866265"
        DeviceType.B0210 -> "9133824338329"
        else -> "360039354792"
    }
}
