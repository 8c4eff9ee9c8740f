/*
 * One trial record with a nullable name, sn, start, a mutable end and kind.
 */
package com.belvivik.android.store.model.bean

data class TrialsChildBean(
        val name: String?,
        val sn: String,
        val start: Long,
        var end: Long,
        val kind: Int
)
