/*
 * Saves a media file from disk as a Completable. When the Completable is subscribed, it tries to
 * transcode the file to an .mp4 path. It then inserts or copies either the transcoded file or the
 * original, and completes or fails through the emitter.
 */
package com.belvivik.android.store.other.util

import android.content.Context
import com.belvivik.media.MediaUtil
import dialog.DialogConfig
import media.ImageLoader
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import java.io.File

object MediaStore {
    /**
     * Nothing runs until subscription, and the work then runs on the subscribing thread.
     */
    fun save(context: Context, source: File): Completable {
        return Completable.create() { emitter ->
            transcodeAndSave(source, context, emitter)
        }
    }

    private fun transcodeAndSave(source: File, context: Context, emitter: CompletableEmitter) {
        // Every ".1" in the path is replaced, e.g. "/data/clip.1" becomes "/data/clip.mp4".
        val destPath = source.absolutePath.replace(".1", ".mp4")
        // Falls back to the original file when transcoding fails or produces no output
        var matchedFilePath: String
        try {
            MediaUtil.transcode(source.absolutePath, destPath)
            matchedFilePath = destPath
        } catch (e: Exception) {
            matchedFilePath = source.absolutePath
        }
        if(!File(matchedFilePath).exists()) {
            matchedFilePath = source.absolutePath
        }
        val file = File(matchedFilePath)
        // The failure value from either call is wrapped in IllegalStateException before it reaches
        // the subscriber.
        if (DialogConfig.isEnabled()) {
            ImageLoader.insertMedia(context, file, { emitter.onComplete() }, { emitter.onError(IllegalStateException(it)) })
        } else {
            ImageLoader.copyMedia(context, file, { emitter.onComplete() }, { emitter.onError(IllegalStateException(it)) })
        }
    }
}
