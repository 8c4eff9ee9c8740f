/*
 * Declares the Retrofit contract the app uses to talk to its backend over HTTP; Retrofit builds an
 * implementation of StoreApi at runtime, and each method describes one request: its verb, relative
 * path, query, form fields and headers. Most calls return an RxJava Single of HTTPServiceResponse,
 * so nothing is sent until a caller subscribes, and each new subscription sends the request again.
 * Methods marked FormUrlEncoded turn every Field into a name=value pair in an
 * application/x-www-form-urlencoded body. Retrofit leaves :userId in a path as written, since it
 * only fills placeholders in braces, as refreshToken does with Path. Methods taking Url ignore the
 * base URL and go to the address passed in.
 */
package store.api

import com.blankj.utilcode.util.AppUtils
import com.belvivik.android.store.model.Configuration
import com.belvivik.android.store.model.Event
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.FirmwareList
import com.belvivik.android.store.model.SignInInfo
import com.belvivik.android.store.model.UserProfile
import com.belvivik.android.store.model.bean.AdModel
import com.belvivik.android.store.model.bean.AlexaInfo
import com.belvivik.android.store.model.bean.CreateRingtoneResult
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.model.bean.DeviceSettings
import com.belvivik.android.store.model.bean.DeviceShare
import com.belvivik.android.store.model.bean.DeviceTokenInfo
import com.belvivik.android.store.model.bean.EventVideo
import com.belvivik.android.store.model.bean.FaceImageInfo
import com.belvivik.android.store.model.bean.FaceRecInfo
import com.belvivik.android.store.model.bean.FaceUploadResult
import com.belvivik.android.store.model.bean.HistorySignalBean
import com.belvivik.android.store.model.bean.LightsRulesBean
import com.belvivik.android.store.model.bean.LoginDeviceBean
import com.belvivik.android.store.model.bean.PaymentInfo
import com.belvivik.android.store.model.bean.PlaybackEvent
import com.belvivik.android.store.model.bean.PowerManagementInfo
import com.belvivik.android.store.model.bean.ProductBean
import com.belvivik.android.store.model.bean.QuickReply
import com.belvivik.android.store.model.bean.RingtoneInfo
import com.belvivik.android.store.model.bean.SecurityDevice
import com.belvivik.android.store.model.bean.SecurityMode
import com.belvivik.android.store.model.bean.SharedUser
import com.belvivik.android.store.model.bean.SoundInfo
import com.belvivik.android.store.model.bean.Subscription
import com.belvivik.android.store.model.bean.SubscriptionDesBean
import com.belvivik.android.store.model.bean.UploadFileBean
import com.belvivik.android.store.network.http.HTTPServiceResponse
import io.reactivex.Single
import java.util.HashMap
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Grouped into regions by feature. Some paths, such as user/:userId/device/release and
 * user/:userId/device/create_token, are declared twice with different field sets.
 */
interface StoreApi {

    /****************************************************************************************/
    /****************************************************************************************/
    //region User

    @GET("user/:userId/profile")
    fun getUserProfile(): Single<HTTPServiceResponse<UserProfile>>

    /**
     * Email and password are form-encoded in the body, so characters such as @ and + are
     * percent-escaped by Retrofit rather than sent raw.
     */
    @FormUrlEncoded
    @POST("user/login")
    fun loginUser(
        @Field("email") email: String,
        @Field("password") password: String
    ): Single<HTTPServiceResponse<SignInInfo>>

    /**
     * Unlike loginUser, the Authorization header comes from the caller and is sent exactly as the
     * userPass string holds it; Retrofit adds no scheme or encoding to it.
     */
    @FormUrlEncoded
    @POST("user/login_2fc")
    fun loginWithTwoFactorCode(
        @Field("email") email: String,
        @Field("code") code: String,
        @Header("Authorization") userPass: String
    ): Single<HTTPServiceResponse<SignInInfo>>

    @FormUrlEncoded
    @POST("user/register")
    fun registerUser(
        @Field("email") email: String,
        @Field("password") password: String
    ): Single<HTTPServiceResponse<SignInInfo>>

    /**
     * Takes only the password; there is no user id argument, and the path keeps :userId as
     * written.
     */
    @FormUrlEncoded
    @POST("user/:userId/delete")
    fun deleteUser(
        @Field("password") password: String
    ): Single<HTTPServiceResponse<Unit>>

    /**
     * kind is sent as free text next to email. Like verifyUser, this call needs the caller's own
     * Authorization value.
     */
    @FormUrlEncoded
    @POST("user/resend_verification_email")
    fun resendVerificationEmail(
        @Field("email") email: String,
        @Field("kind") kind: String,
        @Header("Authorization") userPass: String
    ): Single<HTTPServiceResponse<Unit>>

    @FormUrlEncoded
    @POST("user/forget_password")
    fun forgetPassword(
        @Field("email") email: String
    ): Single<HTTPServiceResponse<Unit>>

    @FormUrlEncoded
    @POST("user/verify")
    fun verifyUser(
        @Field("email") email: String,
        @Field("code") code: String,
        @Header("Authorization") userPass: String
    ): Single<HTTPServiceResponse<SignInInfo>>

    /**
     * Each entry of params becomes its own form field. Retrofit throws IllegalArgumentException if
     * any key or value in a FieldMap is null, and an empty map posts an empty body.
     */
    @FormUrlEncoded
    @POST("user/:userId/profile/update")
    fun updateUserProfile(
        @FieldMap params: Map<String, String>
    ): Single<HTTPServiceResponse<Unit>>

    @POST("user/:userId/logout")
    fun logout(): Single<HTTPServiceResponse<Unit>>

    @POST("user/:userId/logout_all")
    fun logoutAll(): Single<HTTPServiceResponse<Unit>>

    @GET("user/:userId/logins")
    fun getLoginDevices(): Single<HTTPServiceResponse<List<LoginDeviceBean>>>

    /**
     * Field names differ from the Kotlin names: currentPassword goes out as current_password and
     * newPassword as new_password.
     */
    @FormUrlEncoded
    @POST("user/:userId/change_password")
    fun changePassword(
        @Field("current_password") currentPassword: String,
        @Field("new_password") newPassword: String
    ): Single<HTTPServiceResponse<Unit>>

    /**
     * Path replaces {userId} with the URL-encoded userId argument, so for example "a b" becomes
     * a%20b. The Authorization header is taken from the caller.
     */
    @POST("user/{userId}/refresh_token")
    fun refreshToken(
        @Path("userId") userId: String,
        @Header("Authorization") userPass: String
    ): Single<HTTPServiceResponse<SignInInfo>>

    /**
     * platform defaults to "android". Kotlin fills in the default at the call site, so a caller
     * that passes a value overrides it.
     */
    @FormUrlEncoded
    @POST("user/:userId/push_token/update")
    fun updatePushToken(
        @Field("token") pushToken: String,
        @Field("language") language: String,
        @Field("platform") platform: String = "android"
    ): Single<HTTPServiceResponse<Unit>>

    //endregion
    /****************************************************************************************/
    /****************************************************************************************/
    //region Device

    @GET("v2/user/:userId/device/all")
    fun getDevices(): Single<HTTPServiceResponse<List<Device>>>

    /**
     * Both sn and token are required, non-null query parameters, appended as ?sn=...&token=....
     * getBoundDevice looks a device up by token alone.
     */
    @GET("user/:userId/device/paired_bound")
    fun getPairedBoundDevice(
        @Query("sn") sn: String,
        @Query("token") token: String
    ): Single<HTTPServiceResponse<DeviceBoundInfo>>

    /**
     * order is a single string field. Any list structure inside it must be encoded by the caller.
     */
    @FormUrlEncoded
    @POST("user/:userId/device_order/update")
    fun updateDeviceOrder(@Field("order") order: String): Single<HTTPServiceResponse<Unit>>

    @FormUrlEncoded
    @POST("user/:userId/add_order")
    fun addOrder(@Field("order") order: String): Single<HTTPServiceResponse<Unit>>

    /**
     * sn is a fixed field and params adds further name=value pairs to the same body. An entry
     * named "sn" in params would be sent as a second sn field.
     */
    @FormUrlEncoded
    @POST("user/:userId/device/update_firmware_versions")
    fun updateFirmwareVersions(
        @Field("sn") sn: String,
        @FieldMap params: Map<String, String>
    ): Single<HTTPServiceResponse<Unit>>

    @FormUrlEncoded
    @POST("user/:userId/device_order/paired/update")
    fun updatePairedDeviceOrder(
        @Field("sn") uniqueDeviceSn: String,
        @Field("order") order: String
    ): Single<HTTPServiceResponse<Unit>>

    /**
     * The list inside the response is declared nullable, so callers must handle a missing list
     * separately from an empty one.
     */
    @GET("user/:userId/remind_pir")
    fun getRemindPir(): Single<HTTPServiceResponse<MutableList<String>?>>

    /**
     * Both defaults are evaluated on every call. kind is null unless given, and a null Query is
     * left out of the URL. app_version reads the running app's version name through AppUtils each
     * time.
     */
    @GET("user/:userId/firmware/latest_version")
    fun fetchLatestFirmware(
        @Query("kind") kind: Int? = null,
        @Query("app_version") appVersion: String = AppUtils.getAppVersionName()
    ): Single<HTTPServiceResponse<FirmwareList>>

    /**
     * index is an Int sent as its decimal text in the form body, together with the device sn.
     */
    @FormUrlEncoded
    @POST("user/:userId/ringtones/delete")
    fun deleteRingtone(
        @Field("sn") sn: String,
        @Field("index") index: Int
    ): Single<HTTPServiceResponse<Unit>>

    /**
     * The leading slash makes Retrofit resolve this path against the host root, dropping any path
     * segment the base URL has, unlike the relative paths around it.
     */
    @GET("/user/:userId/device_settings/get")
    fun getDeviceSettings(
        @Query("sn") sn: String
    ): Single<HTTPServiceResponse<DeviceSettings>>

    /**
     * JvmSuppressWildcards stops Kotlin from emitting a wildcard value type, which Retrofit
     * rejects for FieldMap. Each value is turned into text by the string converter, so true
     * becomes "true" and 5 becomes "5".
     */
    @FormUrlEncoded
    @POST("user/:userId/device_settings/update")
    fun updateDeviceSettings(
        @Field("sn") sn: String,
        @FieldMap params: Map<String, @JvmSuppressWildcards Any>
    ): Single<HTTPServiceResponse<Unit>>

    @GET("user/:userId/device_signal")
    fun getDeviceSignalHistory(
        @Query("sn") sn: String
    ): Single<HTTPServiceResponse<List<HistorySignalBean>>>

    /**
     * A List in Field sends one sn pair per element, so ["A", "B"] becomes sn=A&sn=B, and an empty
     * list adds no sn field at all. The response maps strings to booleans.
     */
    @FormUrlEncoded
    @POST("rule/:userId/snooze/get")
    fun getSnoozeStatus(
        @Field("sn") uuid: List<String>
    ): Single<HTTPServiceResponse<Map<String, Boolean>>>

    /**
     * Takes a single sn, while getSnoozeStatus takes a list under the same field name.
     */
    @FormUrlEncoded
    @POST("rule/:userId/snooze/delete")
    fun deleteSnooze(
        @Field("sn") uuid: String
    ): Single<HTTPServiceResponse<Unit>>

    /**
     * radioType is sent as repeated snooze_type fields, so [1, 2] with duration 30 becomes
     * snooze_type=1&snooze_type=2&duration=30.
     */
    @FormUrlEncoded
    @POST("rule/:userId/snooze/create")
    fun createSnooze(
        @Field("sn") sn: String,
        @Field("snooze_type") radioType: List<Int>,
        @Field("duration") duration: Int
    ): Single<HTTPServiceResponse<Unit>>

    /**
     * POST and FormUrlEncoded may appear in either order. createDeviceTokenWithParam posts to the
     * same path with an extra test_param field.
     */
    @POST("user/:userId/device/create_token")
    @FormUrlEncoded
    fun createDeviceToken(
        @Field("timezone") timezone: String
    ): Single<HTTPServiceResponse<DeviceTokenInfo>>

    /**
     * Looks the device up by the paired token only; getPairedBoundDevice is the sn-plus-token
     * form.
     */
    @GET("user/:userId/device/bound")
    fun getBoundDevice(
        @Query("token") pairedToken: String
    ): Single<HTTPServiceResponse<DeviceBoundInfo>>

    @FormUrlEncoded
    @POST("user/:userId/device/generate_token")
    fun generateDeviceToken(
        @Field("sn") uniqueDeviceSn: String
    ): Single<HTTPServiceResponse<DeviceTokenInfo>>

    @FormUrlEncoded
    @POST("user/:userId/device/create_token")
    fun createDeviceTokenWithParam(
        @Field("timezone") timezone: String,
        @Field("test_param") testParam: String
    ): Single<HTTPServiceResponse<DeviceTokenInfo>>

    /**
     * A null subId drops the subscription_id field from the body, while test_param is always sent.
     * releaseDeviceSubscription hits the same path without test_param.
     */
    @FormUrlEncoded
    @POST("user/:userId/device/release")
    fun releaseDevice(
        @Field("sn") sn: String,
        @Field("subscription_id") subId: String?,
        @Field("test_param") testParam: String
    ): Single<HTTPServiceResponse<Unit>>

    @FormUrlEncoded
    @POST("user/:userId/device/release")
    fun releaseDeviceSubscription(
        @Field("sn") sn: String,
        @Field("subscription_id") subId: String?
    ): Single<HTTPServiceResponse<Unit>>

    /**
     * Both queries are nullable and each is omitted when null, so a call with neither sends the
     * bare path.
     */
    @GET("user/:userId/ringtones/get_all")
    fun getRingtones(
        @Query("sn") sn: String?,
        @Query("model") model: String?
    ): Single<HTTPServiceResponse<List<RingtoneInfo>>>

    @FormUrlEncoded
    @POST("user/:userId/ringtones/create")
    fun createRingtone(
        @Field("sn") sn: String,
        @Field("name") name: String
    ): Single<HTTPServiceResponse<CreateRingtoneResult>>

    /**
     * Url replaces the base URL with the full address passed in, and the body goes out unchanged
     * with PUT. Streaming keeps the response body unbuffered, so the caller must read or close the
     * ResponseBody.
     */
    @PUT
    @Streaming
    fun uploadFileToUrl(
        @Url url: String,
        @Body requestBody: RequestBody
    ): Single<ResponseBody>

    @GET("user/:userId/device/firmware_version")
    fun getFirmwareVersion(@Query("sn") sn: String): Single<HTTPServiceResponse<Firmware>>

    @GET("user/:userId/device/all_share")
    fun getAllSharedDevices(): Single<HTTPServiceResponse<List<DeviceShare>>>

    /**
     * accept is a Boolean sent as the text true or false in the accepted field.
     */
    @FormUrlEncoded
    @POST("user/:userId/device/respond_share")
    fun respondToShare(@Field("sn") sn: String, @Field("accepted") accept: Boolean): Single<HTTPServiceResponse<Unit>>

    /**
     * toEmail is form-encoded under to_email, so a + in the address is escaped rather than read as
     * a space.
     */
    @FormUrlEncoded
    @POST("user/:userId/device/share")
    fun shareDevice(
        @Field("sn") sn: String,
        @Field("to_email") toEmail: String
    ): Single<HTTPServiceResponse<Unit>>

    @FormUrlEncoded
    @POST("user/:userId/device/remove_user")
    fun removeSharedUser(
        @Field("sn") sn: String,
        @Field("target_user_uuid") targetUserUuid: String
    ): Single<HTTPServiceResponse<Unit>>

    //endregion
    /****************************************************************************************/
    /****************************************************************************************/
    //region Event

    @FormUrlEncoded
    @POST("user/:userId/event/remove")
    fun removeEvents(
        @Field("event_ids") ids: List<String>
    ): Single<HTTPServiceResponse<Unit>>

    /**
     * time_diff is a Long sent as decimal text next to the sn and date strings. date is passed as
     * given, with no format enforced here.
     */
    @FormUrlEncoded
    @POST("user/:userId/event/remove_by_date")
    fun removeEventsByDate(
        @Field("sn") sn: String,
        @Field("date") date: String,
        @Field("time_diff") timeDiff: Long
    ): Single<HTTPServiceResponse<Unit>>

    /**
     * Like getDeviceSettings, the leading slash resolves from the host root. params supplies every
     * field, so an empty map posts an empty form body.
     */
    @POST("/user/:userId/report_detection")
    @FormUrlEncoded
    fun reportDetection(@FieldMap params: Map<String, String>): Single<HTTPServiceResponse<Unit>>

    /**
     * timestamp is an Int here, while getPlaybackEvents and getEvents take Long time values.
     */
    @GET("user/:userId/notification/event")
    fun getNotificationEvent(
        @Query("sn") sn: String,
        @Query("timestamp") timestamp: Int
    ): Single<HTTPServiceResponse<EventVideo>>

    /**
     * start and end are required. A null eventType leaves out kind, so start=100, end=200 and
     * eventType=null request ?sn=...&start=100&end=200.
     */
    @GET("v2/user/:userId/event/range")
    fun getPlaybackEvents(
        @Query("sn") sn: String,
        @Query("start") start: Long,
        @Query("end") end: Long,
        @Query("kind") eventType: Int?
    ): Single<HTTPServiceResponse<List<PlaybackEvent>>>

    @GET("user/:userId/sentry/sound")
    fun getSentrySounds(): Single<HTTPServiceResponse<List<SoundInfo>>>

    /**
     * sn repeats once per list element in the query string. kind, before and profile_id are
     * omitted when null, so sn ["A"], limit 20 and all nullable arguments null send only
     * ?sn=A&limit=20.
     */
    @GET("v2/user/:userId/event/all")
    fun getEvents(
        @Query("sn") sn: List<String>,
        @Query("kind") kind: Int?,
        @Query("limit") limit: Int,
        @Query("before") before: Long?,
        @Query("profile_id") profileId: String?
    ): Single<HTTPServiceResponse<List<Event>>>

    //endregion
    /****************************************************************************************/
    /****************************************************************************************/
    //region Security Mode

    @GET("v2/user/:userId/security_mode/get")
    fun getSecurityModes(): Single<HTTPServiceResponse<List<SecurityMode>>>

    /**
     * Deletion uses a path without the v2 prefix that the get, create and update security-mode
     * calls use.
     */
    @FormUrlEncoded
    @POST("user/:userId/security_mode/delete")
    fun deleteSecurityMode(
        @Field("uuid") uuid: String
    ): Single<HTTPServiceResponse<Unit>>

    /**
     * All condition and time fields are plain strings. Any structure in notification_condition or
     * record_condition is built by the caller before the call.
     */
    @FormUrlEncoded
    @POST("v2/user/:userId/security_mode/create")
    fun createSecurityMode(
        @Field("name") name: String,
        @Field("description") description: String,
        @Field("time_diff") timeDiff: String,
        @Field("tz") tz: String,
        @Field("notification_condition") notiCond: String,
        @Field("record_condition") recordCond: String
    ): Single<HTTPServiceResponse<Unit>>

    /**
     * Takes the same fields as createSecurityMode plus uuid, which picks the mode to update.
     */
    @FormUrlEncoded
    @POST("v2/user/:userId/security_mode/update")
    fun updateSecurityMode(
        @Field("name") name: String,
        @Field("description") description: String,
        @Field("uuid") uuid: String,
        @Field("time_diff") timeDiff: String,
        @Field("tz") tz: String,
        @Field("notification_condition") notiCond: String,
        @Field("record_condition") recordCond: String
    ): Single<HTTPServiceResponse<Unit>>

    /**
     * Returns SecurityDevice entries from the rule path, the same area createRule posts to.
     */
    @GET("user/:userId/rule/get")
    fun getSecurityDevices(): Single<HTTPServiceResponse<List<SecurityDevice>>>

    /**
     * sn repeats once per element, and a null uuid is omitted from the body.
     */
    @FormUrlEncoded
    @POST("user/:userId/rule/create")
    fun createRule(
        @Field("sn") sn: List<String>,
        @Field("uuid") uuid: String?
    ): Single<HTTPServiceResponse<Unit>>
    //endregion
    /****************************************************************************************/
    /****************************************************************************************/
    //region QuickReply

    @GET("user/:userId/quick_reply/get")
    fun getQuickReplies(): Single<HTTPServiceResponse<MutableList<QuickReply>>>

    /**
     * mimeType defaults to audio/wav, and the response reuses FaceUploadResult.
     */
    @FormUrlEncoded
    @POST("user/:userId/quick_reply/upload")
    fun createQuickReply(
        @Field("name") fileName: String,
        @Field("mime_type") mimeType: String = "audio/wav"
    ): Single<HTTPServiceResponse<FaceUploadResult>>

    @FormUrlEncoded
    @POST("user/:userId/quick_reply/delete")
    fun deleteQuickReply(
        @Field("uuid") uuid: String
    ): Single<HTTPServiceResponse<Unit>>
    //endregion
    /****************************************************************************************/
    /****************************************************************************************/
    //region face

    @FormUrlEncoded
    @POST("user/:userId/face/remove_profile")
    fun removeFaceProfiles(
        @Field("sn") sn: String,
        @Field("profile_ids") profileIds: List<String>
    ): Single<HTTPServiceResponse<Unit>>

    @FormUrlEncoded
    @POST("user/:userId/face/remove_image")
    fun removeFaceImage(
        @Field("sn") sn: String,
        @Field("face_id") faceId: String
    ): Single<HTTPServiceResponse<Unit>>

    /**
     * Fixed fields come first and params adds further pairs to the same body. A null name or tags
     * is omitted, tags repeats per element, and a null key or value in params makes Retrofit
     * throw.
     */
    @FormUrlEncoded
    @POST("user/:userId/face/add_profile")
    fun addFaceProfile(
        @Field("sn") sn: String,
        @Field("face_id") faceId: String,
        @Field("name") name: String?,
        @Field("tags") tags: List<String>?,
        @FieldMap params: Map<String, String>
    ): Single<HTTPServiceResponse<Unit>>

    /**
     * Mirrors addFaceProfile but names the target by profile_id instead of face_id.
     */
    @FormUrlEncoded
    @POST("user/:userId/face/update_profile")
    fun updateFaceProfile(
        @Field("sn") sn: String,
        @Field("profile_id") profileId: String,
        @Field("name") name: String?,
        @Field("tags") tags: List<String>?,
        @FieldMap params: Map<String, String>
    ): Single<HTTPServiceResponse<Unit>>

    @FormUrlEncoded
    @POST("user/:userId/face/change_profile")
    fun changeFaceProfile(
        @Field("sn") sn: String,
        @Field("face_id") faceId: String,
        @Field("new_profile_id") newProfileId: String
    ): Single<HTTPServiceResponse<Unit>>

    //endregion
    /****************************************************************************************/
    /****************************************************************************************/
    //region Subscriptions

    @GET("user/:userId/payments")
    fun getPayments(): Single<HTTPServiceResponse<List<PaymentInfo>>>

    @FormUrlEncoded
    @POST("user/:userId/payment/cancel")
    fun cancelPayment(@Field("subscription_id") subId: String): Single<HTTPServiceResponse<Unit>>

    /**
     * Shares the payments path with getPayments but uses the v2 prefix and a platform query. It
     * yields a single SubscriptionDesBean rather than a list.
     */
    @GET("v2/user/:userId/payments")
    fun getSubscriptionDescriptions(@Query("platform") platform: String): Single<HTTPServiceResponse<SubscriptionDesBean>>

    /**
     * All five fields are required, non-null strings and are sent as given.
     */
    @FormUrlEncoded
    @POST("user/:userId/app_purchase/create")
    fun createAppPurchase(
        @Field("platform") platform: String,
        @Field("product_id") productId: String,
        @Field("order_id") orderId: String,
        @Field("purchase_token") purchaseToken: String,
        @Field("package_name") packageName: String
    ): Single<HTTPServiceResponse<Unit>>

    @FormUrlEncoded
    @POST("user/:userId/app_purchase/create_intent")
    fun createAppPurchaseIntent(
        @Field("product_id") productId: String
    ): Single<HTTPServiceResponse<Unit>>

    /**
     * sns is sent as one sn field per element, and the code argument goes out under
     * transaction_id.
     */
    @FormUrlEncoded
    @POST("user/:userId/app_purchase/update_sns")
    fun updateAppPurchaseSns(
        @Field("sn") sns: List<String>,
        @Field("transaction_id") code: String
    ): Single<HTTPServiceResponse<Unit>>

    /**
     * Returns the resulting Subscription rather than Unit.
     */
    @FormUrlEncoded
    @POST("user/:userId/subscription/activate_trial")
    fun activateTrialSubscription(@Field("sn") sn: String): Single<HTTPServiceResponse<Subscription>>

    @GET("user/:userId/shopify/product/get")
    fun getShopifyProducts() : Single<HTTPServiceResponse<List<ProductBean>>>

    //endregion
    /****************************************************************************************/
    /****************************************************************************************/
    //region Alexa,Support & Ads Rest of service

    @FormUrlEncoded
    @POST("logging")
    fun logEvent(
        @Field("user_uuid") uuid: String?,
        @Field("payload") payload: String
    ): Single<HTTPServiceResponse<Unit>>

    @GET("user/:userId/support/zendesk_token")
    fun getZendeskToken(): Single<HTTPServiceResponse<String>>

    @GET("user/:userId/ad/get")
    fun getAds(@Query("region_code") regionCode: String): Single<HTTPServiceResponse<List<AdModel>>>

    @GET("user/:userId/power_management")
    fun getPowerManagement(@Query("sn") sn: String): Single<HTTPServiceResponse<List<PowerManagementInfo>>>

    /**
     * Returns the raw ResponseBody without HTTPServiceResponse parsing. With the RxJava call
     * adapter, a non-2xx status reaches the Single as an error.
     */
    @POST("ping")
    fun ping(): Single<ResponseBody>

    /**
     * The platform=android query is fixed in the annotation rather than passed as a parameter, and
     * Retrofit keeps it in the request URL.
     */
    @GET("mobile/initialize?platform=android")
    fun getInitialConfiguration(): Single<HTTPServiceResponse<Configuration>>

    @FormUrlEncoded
    @POST("user/:userId/accept_call")
    fun acceptCall(@Field("sn") sn: String): Single<HTTPServiceResponse<Unit>>

    /**
     * productName is sent under the metadata field. subject defaults to "Return & Refund", and
     * form encoding escapes the & so it does not split the body.
     */
    @FormUrlEncoded
    @POST("user/:userId/support/send_message")
    fun sendSupportMessage(
        @Field("content") content: String,
        @Field("kind") kind: Int,
        @Field("metadata") productName: String,
        @Field("upload_token") uploadToken: String,
        @Field("subject") subject: String = "Return & Refund"
    ): Single<HTTPServiceResponse<List<String>>>

    /**
     * Returns a Retrofit Call instead of a Single: nothing is sent until the caller runs execute
     * or enqueue. A Call can run only once, so a retry needs clone().
     */
    @GET("user/:userId/device_dsk")
    fun getDeviceDsk(@Query("sn") sn: String): Call<HTTPServiceResponse<HashMap<String, String>>>

    /**
     * Wrapping the body in Response means any HTTP status, including 404, arrives as a value, and
     * only transport failures reach onError. Url bypasses the base URL.
     */
    @GET
    fun getFromUrl(@Url url: String): Single<Response<ResponseBody>>

    @FormUrlEncoded
    @POST("user/:userId/alexa/enable_skill")
    fun enableAlexaSkill(@FieldMap params: Map<String, String>): Single<HTTPServiceResponse<AlexaInfo>>

    @GET("user/:userId/alexa/account_link")
    fun getAlexaAccountLink(): Single<HTTPServiceResponse<AlexaInfo>>

    /**
     * Unlike uploadFileToUrl, this call posts, takes Authorization and Content-Type from the
     * caller, and parses the reply straight into UploadFileBean without the HTTPServiceResponse
     * wrapper.
     */
    @POST
    @Streaming
    fun uploadFile(
        @Url url: String,
        @Body requestBody: RequestBody,
        @Header("Authorization") auth: String,
        @Header("Content-Type") contentType: String
    ): Single<UploadFileBean>

    /**
     * A null profileId drops profile_id, leaving only sn in the query.
     */
    @GET("user/:userId/face/profile_picture_upload_url")
    fun getProfilePictureUploadUrl(
        @Query("sn") sn: String,
        @Query("profile_id") profileId: String?
    ): Single<HTTPServiceResponse<FaceUploadResult>>

    /**
     * label and before are optional and omitted when null; limit is always sent. The before value
     * comes from the startTime argument.
     */
    @GET("user/:userId/face/profiles")
    fun getFaceProfiles(
        @Query("sn") sn: String,
        @Query("label") label: String?,
        @Query("limit") limit: Int,
        @Query("before") startTime: Long?
    ): Single<HTTPServiceResponse<List<FaceRecInfo>>>

    /**
     * Here profile_id is required, while before is optional and is filled from startTime.
     */
    @GET("user/:userId/face/images")
    fun getFaceImages(
        @Query("sn") sn: String,
        @Query("profile_id") profileId: String,
        @Query("limit") limit: Int,
        @Query("before") startTime: Long?
    ): Single<HTTPServiceResponse<List<FaceImageInfo>>>

    @GET("user/:userId/face/tags")
    fun getFaceTags(): Single<HTTPServiceResponse<List<String>>>

    @GET("v2/user/:userId/device/shared_to_users")
    fun getSharedUsers(@Query("sn") sn: String): Single<HTTPServiceResponse<List<SharedUser>>>

    /**
     * The device_sn query is filled from the lightId argument.
     */
    @GET("user/:userId/light_bulb_rule/get")
    fun getLightBulbRule(@Query("device_sn") lightId: String): Single<HTTPServiceResponse<LightsRulesBean>>

    /**
     * tz and condition are passed as plain strings, and any condition text is built by the caller.
     */
    @POST("user/:userId/light_bulb_rule/create")
    @FormUrlEncoded
    fun createLightBulbRule(
        @Field("device_sn") lightId: String,
        @Field("tz") tz: String,
        @Field("condition") cond: String
    ): Single<HTTPServiceResponse<Unit>>

    @POST("user/:userId/light_bulb_rule/delete")
    @FormUrlEncoded
    fun deleteLightBulbRule(
        @Field("device_sn") lightId: String
    ): Single<HTTPServiceResponse<Unit>>

    //endregion
    /****************************************************************************************/
    /****************************************************************************************/
}
