/*
 * Gives one-letter avatar text, taken from the username or else the email. A blank value, such as
 * a username of "", gives "".
 */
@file:JvmName("UserKt")

package com.belvivik.android.store.model.bean

val User.portraitText: String
    get() {
        return (username ?: email).let {
            if (it.isBlank())
                ""
            else
                it[0].toString()
        }
    }
