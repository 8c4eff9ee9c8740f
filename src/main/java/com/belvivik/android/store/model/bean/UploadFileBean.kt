/*
 * Wrapper whose single mutable upload field carries an UploadFileToken.
 */
package com.belvivik.android.store.model.bean

data class UploadFileBean(var upload: UploadFileToken)
