/*
 * Holds one mutable token string and is nested inside UploadFileBean.
 */
package com.belvivik.android.store.model.bean

data class UploadFileToken(var token: String)
