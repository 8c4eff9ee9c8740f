/*
 * Completes the emitter, then deletes the file at the shared path.
 */
package com.belvivik.android.store.player

import com.blankj.utilcode.util.FileUtils
import io.reactivex.CompletableEmitter
import kotlin.jvm.internal.Ref

internal class RecordEmitCompleteCallback(
    private val emitter: CompletableEmitter,
    private val outPath: Ref.ObjectRef<String>
) : () -> Unit {

    override fun invoke() {
        emitter.onComplete()
        // Reads the reference when invoked, so the path deleted is the latest one assigned.
        FileUtils.delete(outPath.element)
    }
}
