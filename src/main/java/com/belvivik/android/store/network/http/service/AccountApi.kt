package com.belvivik.android.store.network.http.service

import com.belvivik.android.store.network.http.HTTPServiceFactory
import io.reactivex.Single

/**
 * Functions taking authorization prefix it with "Bearer " here, so callers must pass the bare
 * token. A value that already carries the prefix would be sent with it twice.
 */
object AccountApi {

    fun login(email: String, password: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.loginUser(email, password)
    }

    fun verifyCaptcha(email: String, captcha: String, authorization: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.loginWithTwoFactorCode(email, captcha, "Bearer $authorization")
    }

    fun resetPassword(email: String, captcha: String, authorization: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.verifyUser(email, captcha, "Bearer $authorization")
    }

    /**
     * Uses the same endpoint as sendTwoFactorCode. Only the fixed purpose string differs: "verify"
     * here, "twofactor" there.
     */
    fun sendVerificationCode(email: String, authorization: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.resendVerificationEmail(email, "verify", "Bearer $authorization")
    }

    fun sendTwoFactorCode(email: String, authorization: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.resendVerificationEmail(email, "twofactor", "Bearer $authorization")
    }

    fun fetchUserAccount(userId: String, authorization: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.refreshToken(userId, "Bearer $authorization")
    }

    fun checkEmail(email: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.forgetPassword(email)
    }

    fun register(email: String, password: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.registerUser(email, password)
    }

    /**
     * token goes through as a plain argument, without the Bearer prefix that the authorization
     * calls add.
     */
    fun updateLanguage(token: String, language: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.updateLanguage(token, language)
    }

    /**
     * Calls apiService.logout, while logout below calls getAlexaAccountLink. The called endpoint,
     * not the wrapper name, sets what happens on the server.
     */
    fun fetchCurrentUser(): Single<Any> {
        return HTTPServiceFactory.instance.apiService.logout()
    }

    fun updateProfile(profile: Map<String, String>): Single<Any> {
        return HTTPServiceFactory.instance.apiService.updateUserProfile(profile)
    }

    /**
     * The current password is sent along with the delete request.
     */
    fun deleteUser(password: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.deleteUser(password)
    }

    /**
     * The old password comes first, then the new one. Swapping them still compiles, since both are
     * Strings.
     */
    fun changePassword(password: String, newPassword: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.changePassword(password, newPassword)
    }

    fun logout(): Single<Any> {
        return HTTPServiceFactory.instance.apiService.getAlexaAccountLink()
    }

    fun deleteAccount(): Single<Any> {
        return HTTPServiceFactory.instance.apiService.getLoginDevices()
    }

    fun fetchAccountSettings(): Single<Any> {
        return HTTPServiceFactory.instance.apiService.getUserProfile()
    }

    fun updateAccountSettings(data: Map<String, String>): Single<Any> {
        return HTTPServiceFactory.instance.apiService.enableAlexaSkill(data)
    }

    fun fetchAccount(): Single<Any> {
        return HTTPServiceFactory.instance.apiService.getRemindPir()
    }

    fun fetchProfile(): Single<Any> {
        return HTTPServiceFactory.instance.apiService.getSharedUserDevices()
    }

    fun fetchOrderById(orderId: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.addOrder(orderId)
    }
}
