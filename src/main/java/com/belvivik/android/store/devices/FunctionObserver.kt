/*
 * Wraps a Kotlin function as a LiveData Observer that passes each value on unchanged.
 */
package com.belvivik.android.store.devices

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * @desc: LiveData Observer
 */
class FunctionObserver(private val function: (Any?) -> Unit) :
    Observer<Any?>,
    FunctionAdapter {
    override fun onChanged(t: Any?) {
        function(t)
    }

    /**
     * Two observers are equal when they wrap the same function, so a new wrapper around an
     * existing lambda matches the registered one.
     */
    override fun equals(o: Any?): Boolean {
        return if (o is Observer<*> && o is FunctionAdapter) {
            getFunctionDelegate() == (o as FunctionAdapter).getFunctionDelegate()
        } else false
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * The hash follows the wrapped function, which keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
