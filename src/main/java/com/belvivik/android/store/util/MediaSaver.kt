/*
 * Saves media along two paths. insert writes a new MediaStore row through the ContentResolver and
 * deletes that row if writing fails. publicFile plus scan write straight into a public folder,
 * then ask the scanner to index the file. Each public save has a MediaStore form and a direct-file
 * form. saveScoped and saveLegacy are the video pair that GalleryVideoSaver picks between by
 * Android version. Results come back through onSuccess or onError, except saveImageSync, which
 * throws.
 */
package com.belvivik.android.store.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import java.io.File
import java.io.IOException
import java.io.OutputStream

/**
 * Puts snapshots and recordings into the phone's gallery (Pictures / Movies) and loads remote
 * images into views. The scoped calls go through MediaStore (Android 10 and later); the legacy
 * ones write the public folder directly and have the media scanner index the file.
 */
object MediaSaver {

    /** A remote image as Glide loads it. */
    class Source(url: String) : GlideUrl(url)

    fun loadImage(imageView: ImageView, url: String?, placeholder: Int) {
        /**
         * The error drawable is the placeholder, so a failed load also shows the placeholder.
         */
        Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }

    fun loadPlaceholder(imageView: ImageView, placeholder: Int) {
        // Clearing cancels any pending Glide request for the view, so a late load can't overwrite
        // the placeholder.
        Glide.with(imageView).clear(imageView)
        imageView.setImageResource(placeholder)
    }

    /**
     * The file name is the current time in milliseconds, and the JPEG is written at quality 100.
     */
    fun saveImage(context: Context?, bitmap: Bitmap, onSuccess: () -> Unit, onError: (String) -> Unit) =
        insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "${System.currentTimeMillis()}.jpg",
            "image/jpeg", Environment.DIRECTORY_PICTURES, { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }, onSuccess, onError)

    fun saveBitmap(context: Context?, bitmap: Bitmap, onSuccess: () -> Unit, onError: (String) -> Unit) =
        saveImage(context, bitmap, onSuccess, onError)

    /** Throws when the picture can't be written. */
    fun saveImageSync(context: Context?, bitmap: Bitmap) {
        val file = publicFile(Environment.DIRECTORY_PICTURES, "${System.currentTimeMillis()}.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        // Scanning runs asynchronously, so this returns before the gallery has indexed the file.
        scan(context, file)
    }

    fun saveBitmapLegacy(context: Context?, bitmap: Bitmap) = saveImageSync(context, bitmap)

    /**
     * Only the last extension is replaced: "clip.1" becomes "clip.mp4", and "clip" becomes
     * "clip.mp4". The bytes are copied unchanged.
     */
    fun saveVideo(context: Context?, file: File, onSuccess: () -> Unit, onError: (String) -> Unit) =
        insert(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file.name.substringBeforeLast('.') + ".mp4",
            "video/mp4", Environment.DIRECTORY_MOVIES, { out -> file.inputStream().use { it.copyTo(out) } }, onSuccess, onError)

    fun saveVideoLegacy(context: Context?, file: File, onSuccess: () -> Unit, onError: (String) -> Unit) {
        try {
            val target = publicFile(Environment.DIRECTORY_MOVIES, file.name.substringBeforeLast('.') + ".mp4")
            // overwrite is true, so a file with the same name in Movies is replaced.
            file.copyTo(target, overwrite = true)
            scan(context, target)
            onSuccess()
        } catch (e: Exception) {
            // Every failure, including copy and directory errors, is reported through onError with
            // its message.
            onError(e.message ?: e.toString())
        }
    }

    fun saveScoped(context: Context?, file: File, onSuccess: () -> Unit, onError: (String) -> Unit) =
        saveVideo(context, file, onSuccess, onError)

    fun saveLegacy(context: Context?, file: File, onSuccess: () -> Unit, onError: (String) -> Unit) =
        saveVideoLegacy(context, file, onSuccess, onError)

    private fun insert(
        context: Context?,
        collection: Uri,
        name: String,
        mimeType: String,
        directory: String,
        write: (OutputStream) -> Unit,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        // A null context fails at once, and nothing is inserted.
        val resolver = context?.contentResolver ?: return onError("no context")
        var uri: Uri? = null
        try {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                // Before Q no relative path is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.MediaColumns.RELATIVE_PATH, directory)
            }
            // A null insert fails with no row to clean up.
            val inserted = resolver.insert(collection, values) ?: return onError("insert failed")
            // Kept so the catch block can delete the half-written row.
            uri = inserted
            val out = resolver.openOutputStream(inserted) ?: throw IOException("open failed")
            // use closes the stream even when write throws.
            out.use(write)
            onSuccess()
        } catch (e: Exception) {
            // runCatching keeps a failed delete from hiding the original error.
            uri?.let { runCatching { resolver.delete(it, null, null) } }
            onError(e.message ?: e.toString())
        }
    }

    @Suppress("DEPRECATION")
    private fun publicFile(directory: String, name: String): File =
        File(Environment.getExternalStoragePublicDirectory(directory).apply { mkdirs() }, name)

    private fun scan(context: Context?, file: File) {
        // With a null context the file is still written but not indexed.
        context?.let { MediaScannerConnection.scanFile(it, arrayOf(file.absolutePath), null, null) }
    }
}
