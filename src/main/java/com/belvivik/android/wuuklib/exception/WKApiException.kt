/*
 * Open subtype of WKException for API errors, passing all four fields unchanged to the parent.
 */
package com.belvivik.android.wuuklib.exception

open class WKApiException(responseCode: Int? = null,
                     errMsg: String,
                     errorCode: Int? = null,
                     errTitle: String? = null) : WKException(responseCode, errMsg, errorCode, errTitle)
