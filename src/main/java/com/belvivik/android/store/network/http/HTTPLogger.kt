package com.belvivik.android.store.network.http

import com.blankj.utilcode.util.LogUtils
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Sends each OkHttp log line to LogUtils.iTag under the "HTTP" tag.
 */
class HTTPLogger : HttpLoggingInterceptor.Logger {
  override fun log(message: String) {
    LogUtils.iTag("HTTP", message)
  }
}
