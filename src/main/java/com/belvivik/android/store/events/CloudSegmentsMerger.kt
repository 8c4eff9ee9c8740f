package com.belvivik.android.store.events

import com.blankj.utilcode.util.FileUtils
import com.belvivik.android.store.model.cacheFileURL
import com.belvivik.media.MediaUtil
import kotlin.jvm.functions.Function1
import okhttp3.ResponseBody
import retrofit2.Response

// Writes each segment to its own file, merges them into tempFilePath and deletes the segment files.
internal class CloudSegmentsMerger(private val tempFilePath: String, private val task: EventVideoDownloadTask) : Function1<List<Response<ResponseBody>>, String> {
    override fun invoke(responses: List<Response<ResponseBody>>): String {
        val files = ArrayList<String>()
        // As in CloudResponseToFile, a failed segment throws "-1002" and a bodiless or unwritable
        // one "-1007", so no gapped video is merged; segments are merged in response order.
        responses.forEachIndexed { index, response ->
            if (response.isSuccessful) {
                try {
                    val body = response.body()
                    if (body != null) {
                        // The index goes before every ".1", so "a.1.mp4" becomes "a2.1.mp4" for
                        // index 2.
                        val filePath = task.event.cacheFileURL.replace(
                                ".1",
                                (index.toString()) + ".1",
                                false
                        )
                        task.writeResponseBodyToFile(body, filePath)
                        files += filePath
                    } else throw IllegalStateException("-1007")
                } catch (e: Exception) {
                    e.printStackTrace()
                    files.forEach { FileUtils.delete(it) }
                    throw IllegalStateException("-1007")
                }
            } else {
                files.forEach { FileUtils.delete(it) }
                throw IllegalStateException("-1002")
            }
        }
        MediaUtil.mergeVideos(files.toTypedArray(), tempFilePath)
        files.forEach {
            FileUtils.delete(it)
        }
        return tempFilePath
    }
}
