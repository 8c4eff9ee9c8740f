package com.belvivik.android.store.player

import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.FileUtils
import com.belvivik.media.MediaUtil
import com.belvivik.android.store.util.MediaSaver
import java.io.File

// 녹화 파일을 .mov 에서 .mp4 로 변환해 MediaSaver 로 저장한다. 변환이 실패하거나 결과 파일이 없으면
// 원본 경로를 저장하고, 성공이든 실패든 저장한 파일과 원본을 삭제한 뒤 결과를 UI 스레드에서 리스너로 알린다.
internal fun finishRecording(player: LivePlayer, recordedFile: File) {
    // Only the ".mov" extension is replaced, so /a/clip.mov becomes /a/clip.mp4.
    var outPath = recordedFile.absolutePath.removeSuffix(".mov") + ".mp4"
    try {
        MediaUtil.transcode(recordedFile.absolutePath, outPath)
    } catch (e: Exception) {
        outPath = recordedFile.absolutePath
    }
    // Transcoding can return without writing the target, so fall back to the recording and still
    // save a file.
    if (!File(outPath).exists()) {
        outPath = recordedFile.absolutePath
    }
    // Both outcomes pass the saved path and the recording to FileUtils before the listener runs on the
    // UI thread.
    MediaSaver.saveVideo(
        player.mediaContext,
        File(outPath),
        onSuccess = {
            FileUtils.delete(outPath)
            FileUtils.delete(recordedFile)
            ThreadUtils.runOnUiThread { notifyRecordingFinished(player) }
        },
        onError = { message ->
            FileUtils.delete(outPath)
            FileUtils.delete(recordedFile)
            ThreadUtils.runOnUiThread { notifyRecordFailed(player, message) }
        }
    )
}

private fun notifyRecordingFinished(player: LivePlayer) {
    player.listener?.onFinishRecording(player)
}

private fun notifyRecordFailed(player: LivePlayer, message: String) {
    player.listener?.onRecordFailed(player, LivePlayerException(message))
}
