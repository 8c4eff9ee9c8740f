/*
 * Carries a single Int index as an immutable data-class result.
 */
package com.belvivik.android.store.model.bean

data class CreateRingtoneResult(val index: Int)
