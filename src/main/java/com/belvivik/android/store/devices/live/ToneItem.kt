/*
 * Pairs a tone with a mutable checked flag read by the tone list.
 */
package com.belvivik.android.store.devices.live

import com.belvivik.android.store.model.bean.Tone

data class ToneItem(
    val value: Tone,
    var isChecked: Boolean
)
