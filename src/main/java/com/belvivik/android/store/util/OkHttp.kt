/*
 * Streams a response body into a file in 4096-byte chunks, calling complete once the input is used
 * up.
 */
package com.belvivik.android.store.util

import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream

fun ResponseBody.writeToFile(
    filePath: String,
    complete: () -> Unit = {}
) {
    val file = File(filePath)
    var inputStream = byteStream()
    var outputStream: FileOutputStream? = null
    try {
        val fileReader = ByteArray(4096)
        outputStream = FileOutputStream(file)
        while (true) {
            val read = inputStream.read(fileReader)
            // Any read result of zero or less is treated as the end of the stream.
            if (read > 0) {
                outputStream.write(fileReader, 0, read)
            } else {
                complete()
                break
            }
        }
    } catch (e: Exception) {
        // complete is not called; the partly written file is deleted and the exception passed on
        // to the caller.
        e.printStackTrace()
        file.delete()
        throw e
    } finally {
        try {
            outputStream?.close()
        } catch (ignored: Exception) {

        }
        // The body is closed on success and on failure alike.
        close()
    }
}
