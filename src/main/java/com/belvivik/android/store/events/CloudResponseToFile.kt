/*
 * Writes one HTTP response body to the file at tmp and returns that path.
 */
package com.belvivik.android.store.events

import java.io.File
import kotlin.jvm.functions.Function1
import okhttp3.ResponseBody
import retrofit2.Response

internal class CloudResponseToFile(private val tmp: String) : Function1<Response<ResponseBody>, String> {
    override fun invoke(response: Response<ResponseBody>): String {
        // An unsuccessful status throws before any file is touched.
        if (!response.isSuccessful) {
            throw IllegalStateException("-1002")
        }
        try {
            val fileResult = File(tmp)
            // A null body fails at !! and is rethrown with the same code as a write error.
            fileResult.writeBytes(response.body()!!.bytes())
            return tmp
        } catch (e: Exception) {
            e.printStackTrace()
            throw IllegalStateException("-1007")
        }
    }
}
