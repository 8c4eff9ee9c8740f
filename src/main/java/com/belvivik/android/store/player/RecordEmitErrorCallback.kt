/*
 * Fails the emitter with the message as an IllegalStateException, then deletes the file whose path
 * the shared reference holds when invoked.
 */
package com.belvivik.android.store.player

import com.blankj.utilcode.util.FileUtils
import io.reactivex.CompletableEmitter
import kotlin.jvm.internal.Ref

internal class RecordEmitErrorCallback(
    private val emitter: CompletableEmitter,
    private val outPath: Ref.ObjectRef<String>
) : (String) -> Unit {

    override fun invoke(message: String) {
        emitter.onError(IllegalStateException(message))
        FileUtils.delete(outPath.element)
    }
}
