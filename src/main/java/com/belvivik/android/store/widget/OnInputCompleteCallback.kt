/*
 * A single shared function object that takes a String and does nothing with it.
 */
package com.belvivik.android.store.widget

internal object OnInputCompleteCallback : (String) -> Unit {
    override fun invoke(value: String) {

    }
}
