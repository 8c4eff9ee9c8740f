/*
 * Sorts the device's active connection into ordered levels, answers connectivity queries from
 * that, and turns server error responses into codes and user messages. Every network check goes
 * through getNetWorkType, which reads the active NetworkInfo again on each call, so nothing is
 * cached between queries. For errors, getErrorCode pulls an integer "code" from a JSON body, and
 * getErrorMsg picks a message from the HTTP status or from the body's "message" field.
 * WuukErrorCode holds fixed texts for application codes, and the two replaceable factory
 * properties build retry functions for Flowable and Observable streams.
 */
package com.belvivik.android.wuuklib.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import android.telephony.TelephonyManager
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.functions.Function
import javax.net.ssl.HttpsURLConnection

object UtilNetwork {
    private val TAG: String = javaClass.canonicalName
    /**
     * The numeric order matters: NO (-1) < UNKNOWN (1) < 2G < 3G < 4G < WIFI (5), and isConnected
     * compares levels with ">", so a new level must fit into this order.
     */
    const val NETWORK_NO = -1
    const val NETWORK_2G = 2
    const val NETWORK_3G = 3
    const val NETWORK_4G = 4
    const val NETWORK_UNKNOWN = 1
    const val NETWORK_WIFI = 5
    /**
     * Raw subtype values that are matched directly against NetworkInfo.subtype in getNetWorkType,
     * next to the TelephonyManager constants.
     */
    private const val NETWORK_TYPE_GSM = 16
    private const val NETWORK_TYPE_TD_SCDMA = 17
    private const val NETWORK_TYPE_IWLAN = 18
    /**
     * Compared case-insensitively with subtypeName, and only when the numeric subtype matched no
     * known case.
     */
    private const val TD_SCDMA = "TD-SCDMA"
    private const val WCDMA = "WCDMA"
    private const val CDMA2000 = "CDMA2000"

    /**
     * 当flowable 报错时调用此方法，归类错误，并判断是否重试
     */
    var generateFlowableRetryWhenHandler: (String, Int, Int, Boolean) -> Function<Flowable<Throwable>, Flowable<*>> =
        { TAG, retryCount, retryDelayMillis, need401Check ->
            DefaultFlowableRetryWithDelay(retryCount, retryDelayMillis, TAG)
        }
    /**
     * 当observable 报错时调用此方法，归类错误，并判断是否重试
     */
    var generateObservableRetryWhenHandler: (String, Int, Int, Boolean) -> Function<Observable<Throwable>, Observable<*>> =
        { TAG, retryCount, retryDelayMillis, need401Check ->
            DefaultObservableRetryWithDelay(retryCount, retryDelayMillis, TAG)
        }

    /**
     * Goes through the application context and type-checks the service, returning null when there
     * is no ConnectivityManager or no active network.
     */
    private fun getActiveNetworkInfo(context: Context): NetworkInfo? {
        val service: Any? = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)
        val manager: ConnectivityManager? =
            if (service is ConnectivityManager) service  else null
        return manager?.activeNetworkInfo
    }

    /**
     * Maps the active connection to one of the NETWORK_* levels; for example an LTE subtype gives
     * NETWORK_4G, and an unlisted subtype named "wcdma" gives NETWORK_3G through the name
     * fallback.
     */
    private fun getNetWorkType(context: Context): Int {
        val activeNetworkInfo = getActiveNetworkInfo(context)
        // No active network, or one that reports itself unavailable, counts as no connection.
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable) {
            return NETWORK_NO
        }
        if (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI
        }

        if (activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE) {
            when (activeNetworkInfo.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS -> return NETWORK_2G
                TelephonyManager.NETWORK_TYPE_CDMA -> return NETWORK_2G
                TelephonyManager.NETWORK_TYPE_EDGE -> return NETWORK_2G
                TelephonyManager.NETWORK_TYPE_1xRTT -> return NETWORK_2G
                TelephonyManager.NETWORK_TYPE_IDEN -> return NETWORK_2G
                TelephonyManager.NETWORK_TYPE_EHRPD -> return NETWORK_3G
                TelephonyManager.NETWORK_TYPE_UMTS -> return NETWORK_3G
                TelephonyManager.NETWORK_TYPE_EVDO_0 -> return NETWORK_3G
                TelephonyManager.NETWORK_TYPE_EVDO_A -> return NETWORK_3G
                TelephonyManager.NETWORK_TYPE_HSDPA -> return NETWORK_3G
                TelephonyManager.NETWORK_TYPE_HSUPA -> return NETWORK_3G
                TelephonyManager.NETWORK_TYPE_HSPA -> return NETWORK_3G
                TelephonyManager.NETWORK_TYPE_EVDO_B -> return NETWORK_3G
                TelephonyManager.NETWORK_TYPE_HSPAP -> return NETWORK_3G
                NETWORK_TYPE_GSM -> return NETWORK_2G
                TelephonyManager.NETWORK_TYPE_LTE -> return NETWORK_4G
                NETWORK_TYPE_IWLAN -> return NETWORK_4G
                NETWORK_TYPE_TD_SCDMA -> return NETWORK_3G
                else -> {
                    // Fallback by name for subtype codes the table above does not list.
                    val subtypeName = activeNetworkInfo.subtypeName
                    if (subtypeName.equals(TD_SCDMA, ignoreCase = true)
                        || subtypeName.equals(WCDMA, ignoreCase = true)
                        || subtypeName.equals(CDMA2000, ignoreCase = true)
                    ) {
                        return NETWORK_3G
                    }
                }
            }
        }

        // Reached for any connection that is neither Wi-Fi nor mobile, and for mobile subtypes
        // that match neither a code nor a name.
        return NETWORK_UNKNOWN
    }

    /**
     * @param minType 网络类型，当前网络类型大于该值时返回true
     */
    fun isConnected(context: Context, minType: Int = NETWORK_UNKNOWN): Boolean {
        // The comparison is strict, so with the default minType a connection classified as
        // NETWORK_UNKNOWN returns false; with minType NETWORK_3G only 4G and Wi-Fi return true.
        return getNetWorkType(context) > minType
    }

    /**
     * True only while the external storage state equals MEDIA_MOUNTED.
     */
    private val isExternalStorageWritable: Boolean
        get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /**
     * Reads "code" as a string and converts it, so {"code":"1003"} and {"code":1003} both give
     * 1003; a missing field gives null through the safe calls, and a body that is not a JSON
     * object or a non-numeric code is caught and gives null.
     */
    fun getErrorCode(s: String?): Int? {
        val TAG_CODE = "code"
        return try {
            JsonParser().parse(s).asJsonObject.get(TAG_CODE)?.asString?.toInt()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            null
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            return null
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            null
        } catch (e: NullPointerException) {
            e.printStackTrace()
            null
        }

    }

    /**
     * Known HTTP failure statuses get a fixed text; for any other status the body's "message"
     * field is used, falling back to errMsg.
     */
    fun getErrorMsg(code: Int, jsonStr: String?): String {
        // Fallback text: the raw body itself, or the fixed default when the body is null.
        var errMsg = jsonStr ?: "未知异常"
        when (code) {
            HttpsURLConnection.HTTP_INTERNAL_ERROR
            -> return "Something went wrong. Please try again later."
            HttpsURLConnection.HTTP_FORBIDDEN
            -> return "请求被拒绝或找不到文件"
            HttpsURLConnection.HTTP_UNAUTHORIZED
            ,HttpsURLConnection.HTTP_NOT_FOUND
            -> return "Something went wrong. Please try again later."
            HttpsURLConnection.HTTP_BAD_GATEWAY -> return "网关请求失败，请稍后重试"
            HttpsURLConnection.HTTP_UNAVAILABLE -> return "服务器忙，请稍后重试"
            HttpsURLConnection.HTTP_GATEWAY_TIMEOUT -> return "网关请求超时，请稍后重试"
            else//其他的在json中找错误msg
            -> return try {
                // For example, status 400 with {"message":"bad input"} gives "bad input"; a
                // non-object body throws, is caught below, and returns errMsg.
                JsonParser().parse(jsonStr).asJsonObject.get("message")?.asString?:errMsg
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                errMsg
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                errMsg
            } catch (e: ClassCastException) {
                e.printStackTrace()
                errMsg
            } catch (e: Exception) {
                // Catch-all for any other parse failure; it returns the fallback without printing
                // a stack trace.
                errMsg
            }

        }
    }

    /**
     * Plain concatenation with no separators added, so path "/app/" and fileName "a.txt" give the
     * storage root followed by "/app/a.txt"; the caller must supply the slashes.
     */
    fun getExternalStorageFilePathName(path: String, fileName: String): String {
        return Environment.getExternalStorageDirectory().path + path + fileName
    }

    /**
     * Each of these checks asks getNetWorkType again rather than reusing an earlier result.
     */
    fun is2G(context: Context): Boolean {
        return getNetWorkType(context) == NETWORK_2G
    }

    fun is3G(context: Context): Boolean {
        return getNetWorkType(context) == NETWORK_3G
    }

    fun is4G(context: Context): Boolean {
        return getNetWorkType(context) == NETWORK_4G
    }

    fun isWifi(context: Context): Boolean {
        return getNetWorkType(context) == NETWORK_WIFI
    }

    /**
     * Application error codes carried in response bodies, each paired with a user-facing text by
     * getCodeMessage.
     */
    enum class WuukErrorCode(val code:Int){
        /**
         * 服务器异常
         */
        ServerError(100),
        /**
         * 非法请求
         */
        ForbiddenError(101),

        /**
         * The values are not contiguous (1005 and 1022, among others, are skipped), so a
         * constant's ordinal does not match its code.
         */
        AlreadyLoggedIn(1000),
        InputPatternError(1001),
        VerificationCodeAccountError(1002),
        EmailOrPasswordError(1003),
        LoginWithoutVerifyError(1004),
        EmailEmptyError(1006),
        VerificationCodeForgetPwdError(1007),
        NotLoginError(1008),
        VerificationCodeChangePwdError(1009),
        OldPwdError(1010),
        NewPwdPatternError(1011),
        EmailPatternError(1012),
        RequestParaError(1013),
        EmailUsedError(1014),
        NeedToVerifyError(1020),
        CreateMqttError(1021),
        UserNotFindError(1023),
        DeviceSnNotFindError(1024),
        DeviceShareLimitError(1025);

        /**
         * The when is an expression with no else branch, so adding a constant without a message
         * here fails to compile.
         */
        fun getCodeMessage():String{
            return when(this){
                ServerError->"Something went wrong. Please try again later"
                ForbiddenError->"The request is not allowed"
                AlreadyLoggedIn->"You are already logged in"
                InputPatternError->"Your request failed"
                VerificationCodeAccountError->"Your verification code is incorrect"
                EmailOrPasswordError->"Email or password is incorrect"
                LoginWithoutVerifyError->"Please check your email to verify your account first"
                EmailEmptyError -> "An email must be provided"
                VerificationCodeForgetPwdError -> "The code is incorrect"
                NotLoginError -> "You are not logged in"
                VerificationCodeChangePwdError -> "The email or verification code is incorrect"
                OldPwdError -> "The password is incorrect"
                NewPwdPatternError -> "The request to change password failed. " +
                        "Please check to make sure your password meets the requirements and try again"
                EmailPatternError -> "The email format is incorrect. " +
                        "Please check your email and try again"
                RequestParaError -> "There is a problem with your request. " +
                        "Please try again later"
                EmailUsedError -> "The email has been registered"
                NeedToVerifyError -> "You need to verify your account first"
                CreateMqttError -> "Failed to create MQTT credentials"
                UserNotFindError -> "The user does not exist"
                DeviceSnNotFindError -> "The device does not exist"
                DeviceShareLimitError -> "The device share limit has been hit"
            }
        }

    }


}
