package com.belvivik.android.store.util.permission

import android.content.Context
import com.blankj.utilcode.util.PermissionUtils

/**
 * Asks for runtime permissions from any screen (the utility library shows the system dialog from
 * its own transparent activity). onGranted runs only when every permission was granted.
 */
object PermissionRequester {
    interface PermissionCallback : PermissionUtils.SimpleCallback

    fun request(context: Context?, permissions: Array<String>, callback: PermissionCallback) {
        PermissionUtils.permission(*permissions).callback(callback).request()
    }

    fun requestPermissions(context: Context?, permissions: Array<String>, callback: PermissionCallback) =
        request(context, permissions, callback)
}
