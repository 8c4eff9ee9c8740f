/*
 * Finds Throwable.addSuppressed and Throwable.getSuppressed by reflection once, when
 * SuppressedMethods is first used, and caches them as nullable fields. addSuppressed then calls
 * the cached method when it exists and does nothing when it doesn't, so callers need no SDK check.
 */
package app.util

import java.lang.reflect.Method

abstract class ThrowableUtil {

    object SuppressedMethods {
        /**
         * Null if [Throwable.addSuppressed] is not available for the current SDK.
         */
        @JvmField
        val addSuppressedMethod: Method?

        /**
         * Null if [Throwable.getSuppressed] is not available for the current SDK.
         */
        @JvmField
        val getSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            var tmpSuppressedMethod: Method? = null
            var tmpAddSuppressedMethod: Method? = null
            for (method in throwableMethods) {
                // Only the first addSuppressed overload taking exactly one Throwable is kept;
                // getSuppressed is matched by name alone.
                if (tmpAddSuppressedMethod == null && "addSuppressed" == method.name) {
                    val parameterTypes = method.parameterTypes
                    if (parameterTypes.size == 1 && Throwable::class.java == parameterTypes[0]) {
                        tmpAddSuppressedMethod = method
                    }
                } else if (tmpSuppressedMethod == null && "getSuppressed" == method.name) {
                    tmpSuppressedMethod = method
                }
            }
            addSuppressedMethod = tmpAddSuppressedMethod
            getSuppressedMethod = tmpSuppressedMethod
        }
    }

    /**
     * Attaches exception to cause as a suppressed exception through the cached reflective method,
     * and silently does nothing if that method is missing.
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }
}
