package com.belvivik.android.store.player

import com.blankj.utilcode.util.j_2
import io.reactivex.CompletableEmitter
import kotlin.jvm.internal.Ref

internal class RecordEmitCompleteCallback(
    private val emitter: CompletableEmitter,
    private val outPath: Ref.ObjectRef<String>
) : () -> Unit {

    /**
     * Completion is signalled first. outPath.element is read when this runs, not when the callback
     * is built.
     */
    override fun invoke() {
        emitter.onComplete()
        j_2.d(outPath.element)
    }
}
