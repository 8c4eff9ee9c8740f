package com.belvivik.android.store.network.http

import com.blankj.utilcode.util.q_2
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Sends each OkHttp log line to q_2.v under the "HTTP" tag.
 */
class HTTPLogger : HttpLoggingInterceptor.Logger {
  override fun log(message: String) {
    q_2.v("HTTP", message)
  }
}
