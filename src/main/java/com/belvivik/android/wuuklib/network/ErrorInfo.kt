/*
 * Code and message pair describing a failed request, carried in ResponseInfo's error field.
 */
package com.belvivik.android.wuuklib.network

data class ErrorInfo(val code: Int,
                     val message: String)
