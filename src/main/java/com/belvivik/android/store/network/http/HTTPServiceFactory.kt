/*
 * Builds the app's Retrofit access to the store API. A lazily built OkHttp client runs the
 * device-header interceptor, then the auth interceptor, then BASIC network logging, all under
 * 60-second limits, and apiService uses it with Gson and RxJava2 adapters. createService instead
 * uses a second Retrofit whose client has only logging and a call timeout. Both read the base URL
 * from the store.api.url system property when first built.
 */
package com.belvivik.android.store.network.http

import android.os.Build
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LanguageUtils
import com.belvivik.android.store.model.User
import com.belvivik.android.store.util.AppPreferences
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import store.api.StoreApi

object HTTPServiceFactory {
  // The form the service wrappers use
  @JvmField val instance = this

  /**
   * Application interceptors run in the order added, so AuthInterceptor sees a request that
   * already carries the device headers.
   */
  private val client: OkHttpClient by lazy {
    val builder = OkHttpClient.Builder()
        .addInterceptor(DeviceHeaderInterceptor())
        .addInterceptor(AuthInterceptor())
    // As a network interceptor it logs what goes on the wire after both interceptors ran. BASIC
    // keeps headers, and so the token, out of the log.
    builder.addNetworkInterceptor(
        HttpLoggingInterceptor(HTTPLogger()).apply {
          level = HttpLoggingInterceptor.Level.BASIC
        }
    )
    builder
        .callTimeout(60, TimeUnit.SECONDS)
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
  }

  private val retrofit: Retrofit by lazy {
    Retrofit.Builder()
        .client(client)
        .baseUrl(System.getProperty("store.api.url", "https://api.shop-backend.example/"))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
  }

  // Separate client without the device and auth interceptors, and without a converter
  private val publicRetrofit: Retrofit by lazy {
    // Only body types Retrofit converts by itself, such as ResponseBody, can be used by services
    // created here.
    val builder = Retrofit.Builder()
    val clientBuilder = OkHttpClient.Builder()
    // Only the call timeout is set, so connect, read and write keep OkHttp's defaults.
    clientBuilder.addNetworkInterceptor(HttpLoggingInterceptor(HTTPLogger()).apply {
      level = HttpLoggingInterceptor.Level.BASIC
    })
    builder.client(
        clientBuilder
            .callTimeout(60, TimeUnit.SECONDS)
            .build()
    )
        .baseUrl(System.getProperty("store.api.url", "https://api.shop-backend.example/"))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
  }

  val apiService: StoreApi by lazy {
    retrofit.create(StoreApi::class.java)
  }

  /**
   * Requests from these services carry no device headers and no Authorization.
   */
  fun <T> createService(service: Class<T>): T? = publicRetrofit.create(service)

  private class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
      val request = chain.request()
      val _builder = request.newBuilder()
      val url = request.url
      // Substitutes the current user's id for the :userId path placeholder
      if (url.encodedPath.contains(":userId")) {
        // Every ":userId" is replaced, and the id goes into the encoded path as it is, e.g.
        // "/users/:userId/orders" with id 42 becomes "/users/42/orders". With no current user the
        // NullPointerException fails the call.
        _builder.url(
            url.newBuilder()
                .encodedPath(
                    url.encodedPath.replace(":userId", User.current?.id ?: throw NullPointerException("User id should not be null"))
                )
                .build()
        )
      }

      // An explicit Authorization header wins over the current user's token
      return if (request.headers.get("Authorization") != null) {
        chain.proceed(_builder.build())
      } else {
        User.current?.token?.let {
          _builder.addHeader("Authorization", "Bearer $it").build().let { request ->
            return chain.proceed(request)
          }
        }

        chain.proceed(_builder.build())
      }
    }
  }

  private class DeviceHeaderInterceptor : Interceptor {
    /**
     * addHeader keeps any header of the same name already on the request next to the new one.
     */
    override fun intercept(chain: Interceptor.Chain): okhttp3.Response =
      chain.request().newBuilder().let {
        it.addHeader("X-App-Version", "android-${AppUtils.getAppVersionName()}")
        val brand = Build.BRAND
        val model = Build.MODEL
        val version = Build.VERSION.RELEASE
        // Gives e.g. "Google Pixel 7(14)".
        it.addHeader("X-App-Model", "${brand} ${model}(${version})")
        it.addHeader("X-Device-ID", AppPreferences.instance.deviceId)
        it.addHeader("X-OS-Version", "Android ${version}")
        // Encoding keeps non-ASCII operator names from making OkHttp reject the header value.
        it.addHeader("X-Carrier", EncodeUtils.urlEncode(NetworkUtils.getNetworkOperatorName()))
        // Only the language code is sent, e.g. "en" for en_US.
        it.addHeader("X-Locale", LanguageUtils.getSystemLanguage().language)
        val request = it.build()
        chain.proceed(request)
      }

  }
}
