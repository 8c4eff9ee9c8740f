/*
 * Pairs a QuickReply with a mutable checked flag for list display.
 */
package com.belvivik.android.store.devices.live

import com.belvivik.android.store.model.bean.QuickReply

data class QuickReplyItem(val value: QuickReply, var isChecked: Boolean)
