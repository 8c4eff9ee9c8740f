/*
 * Builds app-specific storage directories, creating them on demand, and streams bytes into files.
 * getCacheFilePath and getFilePath choose the external app directory when external storage is
 * mounted or not removable, and the internal directory otherwise. They then append a type
 * subfolder, create it and log the result. getImagePath and getFileTypePath nest per-sn folders
 * under those two roots. The copy and download helpers move data in 4096-byte chunks through
 * Sentry-instrumented streams and call their completion callback once writing has finished, while
 * deleteRecursively empties a directory tree depth-first.
 */
package com.belvivik.android.wuuklib.util

import android.content.Context
import android.os.Environment
import com.belvivik.android.wuuklib.FontProvider
import com.belvivik.android.wuuklib.AppLogger
import io.sentry.instrumentation.file.SentryFileInputStream
import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.ResponseBody

internal object UtilFile {

    /**
     * With the default type, sn "A1" gives "<cache>/image/A1". The path is returned whether or not
     * mkdirs succeeds.
     */
    fun getImagePath(sn: String): String {
        val directory = "${getCacheFilePath()}/$sn"
        val file = File(directory)
        if (!file.exists()) {
            file.mkdirs()
        }
        return directory
    }

    /**
     * With the defaults, sn "A1" and date "d" give "<files>/doorbell/A1/history/d".
     */
    fun getFileTypePath(sn: String, date: String, fileType: String = "history"): String {
        val directory = "${getFilePath()}/$sn/$fileType/$date"
        val file = File(directory)
        if (!file.exists()) {
            file.mkdirs()
        }
        return directory
    }

    fun getCacheFilePath(context: Context = FontProvider.instance.appContext(), type: String = "image"): String {
        val cachePath: String =
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
                // externalCacheDir can return null, for example when the storage is unavailable,
                // so the internal cacheDir is used instead.
                context.externalCacheDir?.let {
                    it.path ?: context.cacheDir.path
                } ?: context.cacheDir.path
            } else {
                context.cacheDir.path
            }
        val file = File("$cachePath/$type")
        if (!file.exists()) {
            file.mkdirs()
        }
        AppLogger.instance.log("UtilFile", "-----getCacheFilePath ${file.path}")
        return file.path
    }

    fun getFilePath(context: Context = FontProvider.instance.appContext(), type: String = "doorbell"): String {
        val path = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            context.getExternalFilesDir(null)?.let {
                it.path ?: context.filesDir.path
            } ?: context.filesDir.path
        } else {
            context.filesDir.path
        }
        val file = File("$path/$type")
        if (!file.exists()) {
            file.mkdirs()
        }
        AppLogger.instance.log("UtilFile", "-----getFilePath ${file.path}")
        return file.path
    }

    /**
     * Overwrites dest. complete runs only when the copy ends without an exception, after both
     * `use` blocks have closed their streams.
     */
    @Throws(IOException::class)
    fun copyFileWithStream(source: File, dest: File, complete: () -> Unit = {}) {
        SentryFileInputStream.Factory.create(FileInputStream(source), source).use { inputStream ->
        SentryFileOutputStream.Factory.create(FileOutputStream(dest), dest).use { outputStream ->
        val buffer = ByteArray(4096)
        var read = 0
        do {
            read = inputStream.read(buffer)
            // read returns -1 at end of stream; a 0 result also ends the loop.
            if (read <= 0) {
                break
            }
            outputStream.write(buffer, 0, read)
        } while (true)
        }
        }
        complete()
    }

    /**
     * Any exception is logged and swallowed here, so a call to complete is the only sign of
     * success. complete runs before the output stream is closed in finally.
     */
    fun writeResponseBodyToFile(body: ResponseBody, filePath: String, complete: () -> Unit = {}) {
        val file = File(filePath)
        val inputStream = body.byteStream()
        var outputStream: FileOutputStream? =  null
        try {
            val fileReader = ByteArray(4096)
            outputStream = SentryFileOutputStream.Factory.create(FileOutputStream(file), file)
            do {
                val read = inputStream.read(fileReader)
                if (read > 0) {
                    outputStream.write(fileReader, 0, read)
                } else {
                    break
                }
            } while (true)
            complete()
        }catch (ex: Exception) {
            AppLogger.instance.log("FileUtil", "-----write to file $ex")
        } finally {
            try {
                // Errors during close are ignored.
                outputStream?.close()
            } catch (e: Exception) { }
        }
    }

    /**
     * Deletes the contents of dir but keeps dir itself. Throws if dir cannot be listed or if any
     * delete fails, which can leave the tree partly deleted.
     */
    @Throws(IOException::class)
    fun deleteRecursively(dir: File) {
        for (f in dir.listFiles() ?: throw IOException("not a readable directory: $dir")) {
            if (f.isDirectory) {
                // A subdirectory has to be emptied first, because File.delete fails on a non-empty
                // directory.
                deleteRecursively(f)
            }
            val deletion = f.delete()
            if (!deletion) {
                throw IOException("failed to delete file: $f")
            }
        }
    }
}
