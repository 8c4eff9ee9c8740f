/*
 * Gives every TextWatcher callback a body that only writes its arguments to the debug log, so the
 * abstract subclasses can override just the callbacks they need and call super to keep logging.
 */
package com.belvivik.android.store.widget

import android.text.Editable
import android.text.TextWatcher
import android.util.Log

abstract class LoggingTextWatcher : TextWatcher {
    companion object {
        private const val TAG = "DefaultTextWatcher"
    }

    override fun afterTextChanged(editable: Editable?) {
        Log.d(TAG, "afterTextChanged: $editable")
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
        Log.d(TAG, "$charSequence start $start count $count after $after")
    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        Log.d(TAG, "$charSequence start $start count $count before $before")
    }
}
