package com.belvivik.android.store.network.http.service

import com.belvivik.android.store.network.http.HTTPServiceFactory
import okhttp3.RequestBody

/**
 * 上传服务
 */
object UploadService {
    // The form some callers use
    val instance get() = this

    /**
     * 普通上传
     * @param url 上传地址
     * @param file 文件封装
     */
    fun uploadFile(url: String, file: RequestBody) =
        HTTPServiceFactory.apiService.uploadFileToUrl(url, file)

    /**
     * 签名上传
     * @param url 上传地址
     * @param file 文件封装
     * @param authorization 签名
     * @param contentType 上传文件类型
     */
    fun uploadFileWithAuth(
        url: String, file: RequestBody,
        authorization: String, contentType: String
    ) = HTTPServiceFactory.apiService.uploadFile(url, file, authorization, contentType)

    /**
     * Returns the apiService call as is, with no schedulers applied, so callers choose the
     * threads, the same as both upload methods.
     */
    fun fetchData() = HTTPServiceFactory.apiService.ping()
}
