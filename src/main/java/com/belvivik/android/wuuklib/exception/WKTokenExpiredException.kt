/*
 * API exception with the fixed title "token expired" and no error code.
 */
package com.belvivik.android.wuuklib.exception

class WKTokenExpiredException(
        responseCode: Int? = null,
        errMsg: String
) : WKApiException(responseCode, errMsg, errTitle = "token expired")
