/*
 * Pairs a value with a mutable checked flag for use in selectable lists.
 */
package com.belvivik.android.store.model

data class ListItem<T>(
    val data: T,
    var isChecked: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as ListItem<*>

        if (data != other.data) return false
        if (isChecked != other.isChecked) return false

        return true
    }

    /**
     * Hashes data alone, so items that differ only in isChecked share a hash while equals tells
     * them apart. Toggling isChecked leaves the hash unchanged.
     */
    override fun hashCode(): Int {
        return data?.hashCode() ?: 0
    }
}
