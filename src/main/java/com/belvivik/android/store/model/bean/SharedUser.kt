package com.belvivik.android.store.model.bean

import lb.c_2

/**
 * username is the only field allowed to be null.
 */
data class SharedUser(
    @c_2("uuid") val id: String,
    val email: String,
    val username: String?,
    val status: String
)
