/*
 * Turns a finished recording into an MP4 where possible, saves it to the gallery, and reports the
 * outcome to the player's listener. Transcoding runs on the calling thread before anything is
 * launched. Saving and the listener calls then run in a coroutine on the main thread, with the
 * save method chosen by Android version.
 */
package com.belvivik.android.store.player

import com.belvivik.android.store.util.MediaSaver
import com.blankj.utilcode.util.FileUtils
import com.belvivik.android.store.util.AndroidVersion
import com.belvivik.media.MediaUtil
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun PlaybackPlayer.saveRecording(file: File) {
    // Only the ".mov" extension becomes ".mp4".
    var targetPath = file.absolutePath.removeSuffix(".mov") + ".mp4"
    try {
        MediaUtil.transcode(file.absolutePath, targetPath)
    } catch (e: Exception) {
        // Fall back to the untranscoded recording
        targetPath = file.absolutePath
    }

    CoroutineScope(Dispatchers.Main).launch {
        if (AndroidVersion.isAtLeastQ()) {
            MediaSaver.saveVideo(context, File(targetPath), {
                // The file at targetPath is removed after either outcome; in the fallback case
                // that file is the source recording itself.
                FileUtils.delete(targetPath)
                listener?.onRecordFinished(this@saveRecording)
            }, { error ->
                FileUtils.delete(targetPath)
                listener?.onRecordFailed(this@saveRecording, IllegalStateException(error))
            })
        } else {
            MediaSaver.saveVideoLegacy(context, File(targetPath), {
                FileUtils.delete(targetPath)
                listener?.onRecordFinished(this@saveRecording)
            }, { error ->
                FileUtils.delete(targetPath)
                listener?.onRecordFailed(this@saveRecording, IllegalStateException(error))
            })
        }
    }
}
