/*
 * Base exception carrying an optional response code, a required message, an optional error code
 * and a title; toString prints all four.
 */
package com.belvivik.android.wuuklib.exception

open class WKException(
        val responseCode: Int? = null,
        val errMsg: String,
        val errorCode: Int? = null,
        val errTitle: String? = null
) : Exception() {

    override fun toString(): String {
        return "WKException(responseCode=$responseCode, errMsg='$errMsg', errorCode=$errorCode, errTitle=$errTitle)"
    }
}
