/*
 * Wraps the file string of a download result, kept from shrinking by @Keep.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep

@Keep
data class DownloadResult(val file: String)
