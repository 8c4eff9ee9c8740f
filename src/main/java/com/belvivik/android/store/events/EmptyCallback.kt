/*
 * A callback that does nothing, for places that need a Function0.
 */
package com.belvivik.android.store.events

import kotlin.jvm.functions.Function0

internal object EmptyCallback : Function0<Unit> {
    override fun invoke() {}
}
