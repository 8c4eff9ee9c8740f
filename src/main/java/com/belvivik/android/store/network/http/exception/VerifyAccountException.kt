/*
 * Exception carrying an email and a token; its message is null.
 */
package com.belvivik.android.store.network.http.exception

class VerifyAccountException(val email: String, val token: String) : Exception() {

}
