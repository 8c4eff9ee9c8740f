/*
 * Mutable pair of a thumbnail string and a file path, both null by default.
 */
package com.belvivik.android.store.account.help

data class ImgVideoSelectBean(
    var thumbnail: String? = null,
    var filePath: String? = null
)
