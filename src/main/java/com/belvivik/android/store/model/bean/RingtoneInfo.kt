/*
 * One selectable ringtone entry. Only name can change after construction.
 */
package com.belvivik.android.store.model.bean

data class RingtoneInfo( val id: Int, var name: String, val duration: Int, val url: String, val type: Int)
