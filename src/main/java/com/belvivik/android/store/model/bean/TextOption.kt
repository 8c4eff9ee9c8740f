/*
 * Selectable option with a label, an integer value, an optional description and a mutable checked
 * state.
 */
package com.belvivik.android.store.model.bean

data class TextOption(val name: String,
                      val value: Int,
                      val description: String? = null,
                      var isChecked: Boolean = false)
