package com.belvivik.android.store.widget

import android.text.InputFilter
import android.text.Spanned

class MaxLengthDigitFilter constructor(private val maxLength: Int) : InputFilter {
    /**
     * Accepts only digits, and only while the text after the edit is no longer than maxLength
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
        var src = source?.toString() ?: ""
        // The length after the edit is checked, counting replaced text and inserted text. Returning "" drops
        // the typed or pasted input.
        if (dest.length - (dend - dstart) + src.length <= maxLength) {
            // Any non-digit character rejects the whole inserted text, not just that character.
            if (!src.all { "0123456789".contains(it) }) {
                src = ""
            }
            return src
        }
        return ""
    }
}
