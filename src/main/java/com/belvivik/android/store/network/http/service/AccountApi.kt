/*
 * Turns account actions into RxJava Single values: sign-in, two-step checks, registration,
 * password and profile changes, sign-out, login-device and profile reads, and order registration.
 * Each method passes its arguments to HTTPServiceFactory.instance.apiService and returns that
 * Single without subscribing, so the caller decides when the request runs. Methods that take an
 * authorization string add the "Bearer " prefix themselves, so callers pass the bare token. No
 * state is kept between calls.
 */
package com.belvivik.android.store.network.http.service

import com.belvivik.android.store.network.http.HTTPServiceFactory
import com.belvivik.android.store.model.SignInInfo
import com.belvivik.android.store.model.UserProfile
import com.belvivik.android.store.model.bean.AlexaInfo
import com.belvivik.android.store.model.bean.LoginDeviceBean
import com.belvivik.android.store.network.http.HTTPServiceResponse
import io.reactivex.Single

/**
 * Holds no state, and instance returns this same object, so AccountApi.instance.login(...) and
 * AccountApi.login(...) run the same code.
 */
object AccountApi {
    // The form some callers use
    val instance get() = this

    fun login(email: String, password: String): Single<HTTPServiceResponse<SignInInfo>> {
        return HTTPServiceFactory.instance.apiService.loginUser(email, password)
    }

    fun verifyCaptcha(email: String, captcha: String, authorization: String): Single<HTTPServiceResponse<SignInInfo>> {
        // The prefix is added here, so a token "abc" is sent as "Bearer abc"; passing a value that
        // already starts with "Bearer " would send the prefix twice.
        return HTTPServiceFactory.instance.apiService.loginWithTwoFactorCode(email, captcha, "Bearer $authorization")
    }

    fun verifyUser(email: String, captcha: String, authorization: String): Single<HTTPServiceResponse<SignInInfo>> {
        return HTTPServiceFactory.instance.apiService.verifyUser(email, captcha, "Bearer $authorization")
    }

    fun sendVerificationCode(email: String, authorization: String): Single<HTTPServiceResponse<Unit>> {
        // Uses the same apiService method as sendTwoFactorCode; the only difference is the literal
        // second argument, "verify" here and "twofactor" there, which is what separates the two
        // requests.
        return HTTPServiceFactory.instance.apiService.resendVerificationEmail(email, "verify", "Bearer $authorization")
    }

    fun sendTwoFactorCode(email: String, authorization: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.resendVerificationEmail(email, "twofactor", "Bearer $authorization")
    }

    /**
     * Both the user id and the current token are needed; the result is a fresh SignInInfo, the
     * same type login returns.
     */
    fun refreshToken(userId: String, authorization: String): Single<HTTPServiceResponse<SignInInfo>> {
        return HTTPServiceFactory.instance.apiService.refreshToken(userId, "Bearer $authorization")
    }

    fun forgetPassword(email: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.forgetPassword(email)
    }

    fun register(email: String, password: String): Single<HTTPServiceResponse<SignInInfo>> {
        return HTTPServiceFactory.instance.apiService.registerUser(email, password)
    }

    fun updatePushToken(token: String, language: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.updatePushToken(token, language)
    }

    /**
     * Signs the user out on all devices.
     */
    fun logoutAll(): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.logoutAll()
    }

    /**
     * The map is forwarded unchanged, so its keys must already be the field names the request
     * expects; an empty map is sent as is.
     */
    fun updateProfile(profile: Map<String, String>): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.updateUserProfile(profile)
    }

    fun deleteUser(password: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.deleteUser(password)
    }

    fun changePassword(password: String, newPassword: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.changePassword(password, newPassword)
    }

    fun getAlexaAccountLink(): Single<HTTPServiceResponse<AlexaInfo>> {
        return HTTPServiceFactory.instance.apiService.getAlexaAccountLink()
    }

    fun getLoginDevices(): Single<HTTPServiceResponse<List<LoginDeviceBean>>> {
        return HTTPServiceFactory.instance.apiService.getLoginDevices()
    }

    /**
     * Calls getUserProfile on apiService, and the result is a UserProfile.
     */
    fun fetchAccountSettings(): Single<HTTPServiceResponse<UserProfile>> {
        return HTTPServiceFactory.instance.apiService.getUserProfile()
    }

    fun enableAlexaSkill(data: Map<String, String>): Single<HTTPServiceResponse<AlexaInfo>> {
        return HTTPServiceFactory.instance.apiService.enableAlexaSkill(data)
    }

    /**
     * The payload type is a nullable MutableList, so a response may carry null instead of an empty
     * list, and callers must handle both.
     */
    fun getRemindPir(): Single<HTTPServiceResponse<MutableList<String>?>> {
        return HTTPServiceFactory.instance.apiService.getRemindPir()
    }

    fun logout(): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.logout()
    }

    fun addOrder(orderId: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.addOrder(orderId)
    }
}
