/*
 * Adapts a Kotlin one-argument function to RxJava's Function, forwarding apply's argument to it.
 */
package com.belvivik.android.store.network.p2p

import io.reactivex.functions.Function

class FunctionWrapper(
    @JvmField val function: Function1<Any?, Any?>
) : Function<Any?, Any?> {
    override fun apply(t: Any): Any? {
        return function.invoke(t)
    }
}
