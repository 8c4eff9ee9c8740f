/*
 * Mutable data holder for feedback fields, each of them nullable.
 */
package com.belvivik.android.store.account.help

data class FeedbackMetadata(

    var version: String?,
    var platform: String?,
    var email: String?,
    var sn: List<*>?

)
