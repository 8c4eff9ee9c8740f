/*
 * Groups trial entries into an eligible list and an in_trial list.
 */
package com.belvivik.android.store.model.bean

data class TrialsBean(
        val eligible: List<TrialsChildBean>,
        val in_trial: List<TrialsChildBean>
)
