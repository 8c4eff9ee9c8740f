package com.belvivik.android.store.network.http.exception

/**
 * Throw this exception if user tries to login with 2FA.
 */
class TwoFactorLoginException(val email: String, val token: String) : Exception() {

}
