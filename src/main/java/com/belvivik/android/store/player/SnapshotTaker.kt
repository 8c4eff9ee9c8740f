package com.belvivik.android.store.player

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.FileUtils
import com.belvivik.android.store.util.AndroidVersion
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.MediaSaver
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// 캡처 파일을 비트맵으로 디코딩해 MediaSaver 로 저장하고 결과를 리스너로 알린다.
// AndroidVersion.isAtLeastQ() 이면 콜백 기반 저장을 쓰고, 아니면 io 스레드에서 저장한 뒤
// 메인 스레드에서 결과를 알리며 구독을 compositeDisposable 에 보관한다.
internal fun takeSnapshot(player: LivePlayer, uri: String) {
    // decodeFile returns null for a missing or undecodable file. Failure is then reported and
    // nothing is saved.
    val bitmap = BitmapFactory.decodeFile(uri)
    if (bitmap == null) {
        ThreadUtils.runOnUiThread { notifySnapshotNull(player) }
        return
    }
    if (AndroidVersion.isAtLeastQ()) {
        // Each outcome recycles the bitmap and posts its notification to the UI thread.
        MediaSaver.saveImage(
            player.mediaContext,
            bitmap,
            onSuccess = {
                bitmap.recycle()
                FileUtils.delete(uri)
                ThreadUtils.runOnUiThread { notifySnapshotTaken(player) }
            },
            onError = { message ->
                bitmap.recycle()
                ThreadUtils.runOnUiThread { notifySnapshotFailed(player, message) }
            }
        )
    } else {
        // The save runs on io and results arrive on main, so the error handler calls the listener
        // directly. Adding the subscription to compositeDisposable lets disposing the player's
        // composite cancel a pending save.
        Completable.create { emitter -> saveSnapshot(player, bitmap, uri, emitter) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { notifySnapshotReady(player) },
                { error ->
                    bitmap.recycle()
                    player.listener?.onSnapshotFailed(player, error)
                }
            )
            .addToComposite(player.compositeDisposable)
    }
}

private fun saveSnapshot(player: LivePlayer, bitmap: Bitmap, uri: String, emitter: CompletableEmitter) {
    // If this throws, Completable.create routes it to onError. The recycle and FileUtils.delete below are
    // then skipped, and the error handler recycles instead.
    MediaSaver.saveImageSync(player.mediaContext, bitmap)
    bitmap.recycle()
    FileUtils.delete(uri)
    emitter.onComplete()
}

private fun notifySnapshotNull(player: LivePlayer) {
    player.listener?.onSnapshotFailed(player, LivePlayerException("bitmap is null"))
}

private fun notifySnapshotReady(player: LivePlayer) {
    player.listener?.onSnapshot(player)
}

private fun notifySnapshotTaken(player: LivePlayer) {
    player.listener?.onSnapshot(player)
}

private fun notifySnapshotFailed(player: LivePlayer, message: String) {
    player.listener?.onSnapshotFailed(player, LivePlayerException(message))
}
