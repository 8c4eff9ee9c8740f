/*
 * Holds a startup dialog's title, body text, kind and force flag as immutable values.
 */
package com.belvivik.android.store.model.bean

data class StartupDialogBean(
    val title: String,
    val force: Boolean,
    val kind: Int,
    val body: String
)
