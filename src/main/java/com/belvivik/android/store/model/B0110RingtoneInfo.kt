/*
 * Holds a volume, an index and an optional list of local ringtones.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep

@Keep
data class B0110RingtoneInfo(var volume: Int, var index: Int, var sound: List<LocalRingtone>?)
