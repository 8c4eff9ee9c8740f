/*
 * Pairs a QuickReply with a mutable selection flag that starts unchecked.
 */
package com.belvivik.android.store.model.bean

data class QuickReplyItem(
        val value: QuickReply, var isChecked: Boolean = false
                         )
