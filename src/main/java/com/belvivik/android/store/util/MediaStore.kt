package com.belvivik.android.store.util

import android.content.Context
import com.belvivik.media.MediaUtil
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import java.io.File

object MediaStore {
    private fun transcodeAndSave(
        source: File,
        context: Context,
        emitter: CompletableEmitter
    ) {
        // Every ".1" in the path is replaced, not only the extension. For example, "/x.1/a.1"
        // becomes "/x.mp4/x.mp4". A path without ".1" targets the source itself.
        var transcodedPath = source.absolutePath.replace(".1", ".mp4")
        try {
            MediaUtil.transcode(source.absolutePath, transcodedPath)
        } catch (e: Exception) {
            transcodedPath = source.absolutePath
        }
        // If transcoding failed or produced no file, the untouched source file is saved instead.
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

    fun save(
        context: Context,
        source: File
    ): Completable {
        // Nothing runs until subscription. The save callbacks either complete the emitter or fail
        // it with an IllegalStateException.
        return Completable.create {
            transcodeAndSave(
                source,
                context,
                it
            )
        }
    }
}
