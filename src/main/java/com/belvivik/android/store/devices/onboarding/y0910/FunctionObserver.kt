/*
 * Adapts a plain function into a LiveData Observer that passes each emitted value, null included,
 * straight to that function.
 */
package com.belvivik.android.store.devices.onboarding.y0910

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer wrapper around a function; equality is based on the wrapped function
class FunctionObserver(val function: (res: Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Any Observer that is also a FunctionAdapter with the same delegate counts as equal, so a new
     * wrapper around the same function matches one already registered; hashCode follows the
     * delegate to keep hashed lookups consistent.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun onChanged(res: Any?) {
        function(res)
    }
}
