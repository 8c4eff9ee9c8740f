/*
 * Wraps the saving of a video file in a Completable. It first tries to transcode the video into an
 * .mp4 beside the source, and falls back to the source file when that throws or leaves no output.
 * It then passes the chosen file to one of two MediaSaver paths, whose success and failure
 * callbacks end the Completable.
 */
package com.belvivik.android.store.util

import android.content.Context
import com.belvivik.media.MediaUtil
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import java.io.File

object GalleryVideoSaver {
    private fun transcodeAndSave(
        source: File,
        context: Context,
        emitter: CompletableEmitter
    ) {
        // Only a trailing ".1" extension is replaced. For example, "/x.1/a.1" becomes
        // "/x.1/a.mp4". A path without that extension gets ".mp4" appended.
        var transcodedPath = source.absolutePath.removeSuffix(".1") + ".mp4"
        try {
            MediaUtil.transcode(source.absolutePath, transcodedPath)
        } catch (e: Exception) {
            transcodedPath = source.absolutePath
        }
        // This check also catches a transcode that returned without throwing but wrote no file.
        if (!File(transcodedPath).exists()) transcodedPath = source.absolutePath
        val finalFile = File(transcodedPath)
        if (AndroidVersion.isAtLeastQ()) {
            MediaSaver.saveScoped(
                context,
                finalFile,
                {
                    emitter.onComplete()
                },
                {
                    emitter.onError(IllegalStateException(it))
                }
            )
        } else {
            MediaSaver.saveLegacy(
                context,
                finalFile,
                {
                    emitter.onComplete()
                },
                {
                    emitter.onError(IllegalStateException(it))
                }
            )
        }
    }

    /**
     * Nothing runs until the returned Completable is subscribed, and the work runs on the
     * subscribing thread.
     */
    fun save(
        context: Context,
        source: File
    ): Completable {
        return Completable.create {
            transcodeAndSave(
                source,
                context,
                it
            )
        }
    }
}
