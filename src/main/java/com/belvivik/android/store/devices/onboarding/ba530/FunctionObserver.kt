/*
 * Wraps a Kotlin function as a lifecycle Observer; equality and hash follow the wrapped function,
 * so two wrappers of one function count as the same observer.
 */
package com.belvivik.android.store.devices.onboarding.ba530

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
  override fun getFunctionDelegate(): Function<*> = function



  override fun onChanged(value: T) = function(value)



  override fun equals(other: Any?) = other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate

  override fun hashCode() = functionDelegate.hashCode()
}
