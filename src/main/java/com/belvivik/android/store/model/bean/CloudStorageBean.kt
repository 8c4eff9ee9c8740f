/*
 * Holds a name, an sn string and start and end Long values.
 */
package com.belvivik.android.store.model.bean

data class CloudStorageBean(val end: Long, val name: String, val sn: String, val start: Long)
