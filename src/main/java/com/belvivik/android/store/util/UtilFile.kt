/*
 * Builds the app's storage directory paths and copies or deletes files. getCacheSubdir and
 * getFilesSubdir choose external app storage when it is mounted or not removable, otherwise
 * internal storage, and create a named subfolder there. getSnFilePath and getSnDir nest per-sn
 * folders beneath those two roots, and the short functions near the end map other names onto them.
 */
package com.belvivik.android.store.util

import android.content.Context
import android.os.Environment
import com.belvivik.android.store.MainApplication
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object UtilFile {
    fun copyFileWithStream(
        source: File,
        dest: File,
        complete: () -> Unit = {},
    ) {
        // use closes both streams even if read or write throws, and complete runs only after a
        // copy that threw nothing.
        FileInputStream(source).use { input: FileInputStream ->
            FileOutputStream(dest).use { output: FileOutputStream ->
                val buf = ByteArray(4096)
                var bytesRead: Int
                // Writes only the bytes read, so the last chunk is not padded: 10000 bytes copy as
                // 4096, 4096, 1808.
                while (input.read(buf).also { bytesRead = it } > 0) {
                    output.write(buf, 0, bytesRead)
                }
            }
        }
        complete()
    }

    @Throws(IOException::class)
    fun deleteRecursively(dir: File) {
        // listFiles gives null for a non-directory or an I/O error.
        val files = dir.listFiles()
            ?: throw IOException("not a readable directory: $dir")
        // Subfolders are emptied before their own delete; dir itself is kept, only its contents
        // go.
        for (file in files) {
            if (file.isDirectory) {
                deleteRecursively(file)
            }
            // Stops at the first failure, leaving earlier entries deleted and later ones in place.
            if (!file.delete()) {
                throw IOException("failed to delete file: $file")
            }
        }
    }

    fun getSnFilePath(sn: String, date: String, fileType: String = "history"): String {
        // sn "A1" and date "d1" give <files root>/doorbell/A1/history/d1.
        val path: String = (getFilesSubdir() + "/" + sn + "/" + fileType + "/" + date)
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }

        return path
    }

    fun getSnDir(sn: String): String {
        val path: String = (getCacheSubdir() + "/" + sn)
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }

        return path
    }

    /**
     * getExternalCacheDir can still return null, so the internal cache is the fallback.
     */
    fun getCacheSubdir(context: Context = MainApplication.appContext(), type: String = "image"): String {
        val cachePath =
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
                (context.getExternalCacheDir() ?: context.getCacheDir()).path
            } else {
                context.getCacheDir().path
            }
        val cacheDirectory = File(cachePath + File.separator + type)
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs()
        }
        return cacheDirectory.path
    }

    fun getFilesSubdir(context: Context = MainApplication.appContext(), type: String = "doorbell"): String {
        val filesPath =
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
                (context.getExternalFilesDir(null) ?: context.getFilesDir()).path
            } else {
                context.getFilesDir().path
            }
        val filesDirectory = File(filesPath + File.separator + type)
        if (!filesDirectory.exists()) {
            filesDirectory.mkdirs()
        }
        return filesDirectory.path
    }

    // The names some callers use: per-device files live under getFilesSubdir(), covers and
    // snapshots under getCacheSubdir()
    fun getSnDateDir(sn: String, date: String) = getSnFilePath(sn, date)
    fun getSubdirPath(subDir: String) = getFilesSubdir(type = subDir)
    fun getFileDir(dirName: String) = getFilesSubdir(type = dirName)
    fun getRootDir() = getFilesSubdir()
    fun getBaseDir() = getFilesSubdir()
    /**
     * Unlike getSnDir, this creates only the doorbell root, not the sn folder.
     */
    fun getDevicePath(sn: String) = getFilesSubdir() + "/" + sn
    fun getCachePath() = getCacheSubdir()
    fun getDefaultDir() = getCacheSubdir()
    /**
     * Java callers see this overload as getCacheSubdirOf.
     */
    @JvmName("getCacheSubdirOf")
    fun getCacheSubdir(dirName: String) = getCacheSubdir(type = dirName)
}
