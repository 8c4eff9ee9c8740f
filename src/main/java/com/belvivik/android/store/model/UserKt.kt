/*
 * Portrait label: first character of username, else email; blank gives "".
 */
@file:JvmName("UserKt")

package com.belvivik.android.store.model

val User.portraitText get() = (username ?: email).run {
    when {
        isBlank() -> ""
        else -> this[0].toString()
    }
}
