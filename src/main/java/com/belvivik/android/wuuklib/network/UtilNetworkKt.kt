/*
 * String and Int extension checks for "ok", "200" and 200 result values.
 */
@file:JvmName("UtilNetworkKt")

package com.belvivik.android.wuuklib.network

fun String?.ok(): Boolean {
    return this == "ok"
}

@Suppress("unused")
fun String.success(): Boolean {
    return this == "200"
}

@Suppress("unused")
fun Int.success(): Boolean {
    return this == 200
}
