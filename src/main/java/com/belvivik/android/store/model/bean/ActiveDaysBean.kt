/*
 * Pairs an optional name with a mutable selection flag, which starts unselected.
 */
package com.belvivik.android.store.model.bean

data class ActiveDaysBean(
    val name: String? = null,
    var isSelect: Boolean = false
)
