/*
 * A RecyclerView that lists the given items through RadioListAdapter once setupData is called.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CustomRadioView : RecyclerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Each call replaces the layout manager and adapter. By default it builds a new vertical
     * LinearLayoutManager from this view's context.
     */
    fun setupData(items: List<Any>, layout: LayoutManager = LinearLayoutManager(this.context)){
        this.setHasFixedSize(true)
        this.layoutManager = layout
        this.adapter = RadioListAdapter(items)
    }


}
