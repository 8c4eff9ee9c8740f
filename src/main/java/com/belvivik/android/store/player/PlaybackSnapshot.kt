/*
 * Decodes a snapshot image file into a bitmap, saves it to the gallery and reports the result to
 * the player's listener. On Android Q and later, the saver's callbacks decide the outcome. Older
 * versions save on an RxJava io thread and deliver the result on the main thread.
 */
package com.belvivik.android.store.player

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.belvivik.android.store.util.MediaSaver
import com.blankj.utilcode.util.ThreadUtils
import com.belvivik.android.store.util.AndroidVersion
import com.belvivik.android.store.util.addToComposite
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

fun PlaybackPlayer.processSnapshot(uri: String) {
    val bitmap = BitmapFactory.decodeFile(uri)
    // A file that cannot be decoded ends the call here, with no save attempted and the file left
    // in place.
    if (bitmap == null) {
        ThreadUtils.runOnUiThread { notifyBitmapMissing(this) }
        return
    }

    if (AndroidVersion.isAtLeastQ()) {
        MediaSaver.saveBitmap(context, bitmap, {
            bitmap.recycle()
            // The source image is deleted only after a successful save; on failure it stays on
            // disk.
            File(uri).delete()
            ThreadUtils.runOnUiThread { notifySnapshot(this) }
        }, { error ->
            bitmap.recycle()
            ThreadUtils.runOnUiThread { notifySnapshotFailed(this, error) }
        })
        return
    }

    // An exception from the legacy saver reaches the error callback below before saveSnapshot
    // recycles or deletes anything, which is why that callback recycles the bitmap.
    val disposable = Completable.create { emitter ->
        saveSnapshot(this, bitmap, uri, emitter)
    }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            notifySnapshotTaken(this)
        }, { e ->
            bitmap.recycle()
            listener?.onSnapshotFailed(e)
        })

    // Adding the subscription to the composite lets the pending save be disposed together with the
    // player's other subscriptions.
    disposable.addToComposite(disposables)
}

private fun saveSnapshot(player: PlaybackPlayer, bitmap: Bitmap, uri: String, emitter: CompletableEmitter) {
    MediaSaver.saveBitmapLegacy(player.context, bitmap)
    bitmap.recycle()
    File(uri).delete()
    emitter.onComplete()
}

private fun notifyBitmapMissing(player: PlaybackPlayer) {
    player.listener?.onSnapshotFailed(LivePlayerException("bitmap is null"))
}

private fun notifySnapshotTaken(player: PlaybackPlayer) {
    player.listener?.onSnapshot()
}

private fun notifySnapshot(player: PlaybackPlayer) {
    player.listener?.onSnapshot()
}

private fun notifySnapshotFailed(player: PlaybackPlayer, message: String) {
    player.listener?.onSnapshotFailed(LivePlayerException(message))
}
