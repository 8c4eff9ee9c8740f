/*
 * Pairs a local ringtone with a mutable checked flag.
 */
package com.belvivik.android.store.devices.settings.b0110

import com.belvivik.android.store.model.LocalRingtone

data class RingtoneItem(
    val ringtone: LocalRingtone,
    var isChecked: Boolean
)
