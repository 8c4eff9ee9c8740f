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
            // A read of 0 or -1 both end the loop and call complete.
            val read = inputStream.read(fileReader)
            if (read > 0) {
                outputStream.write(fileReader, 0, read)
            } else {
                complete()
                break
            }
        }
    } catch (e: Exception) {
        // Exceptions are swallowed here. complete is not called, and any partly written file stays
        // in place.
        e.printStackTrace()
    } finally {
        try {
            outputStream?.close()
        } catch (ignored: Exception) {

        }
        close()
    }
}
