/*
 * Describes a selectable notification sound: a display name, a stored file name and a raw
 * resource. It has four fixed presets and a lookup from file name back to display name.
 */
package com.belvivik.android.store.devices.settings

import com.belvivik.android.store.R

data class NotificationSound(
    var name: String,
    var file: String,
    var res: Int
) {
    companion object {
        val defaultSound: NotificationSound = NotificationSound("Default", "", R.raw.quiet)
        val echoSound: NotificationSound = NotificationSound("Echo", "echo.wav", R.raw.echo)
        val bellSound: NotificationSound = NotificationSound("Bell", "bell.wav", R.raw.bell)
        val guitarSound: NotificationSound = NotificationSound("Guitar", "guitar.wav", R.raw.guitar)

        /**
         * Checks the four presets in order for an exact file match, so "bell.wav" gives "Bell",
         * and any unmatched name falls back to "Default".
         */
        fun getNameForFile(file: String): String {
            return listOf(defaultSound, echoSound, bellSound, guitarSound).find {
                it.file == file
            }?.name ?: "Default"
        }
    }
}
