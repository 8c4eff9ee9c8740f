/*
 * A RecyclerView that lists any data through a RadioAdapter, but only once setupData is called;
 * until then the constructors just pass through to RecyclerView and nothing is shown.
 */
package com.belvivik.android.store.other.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CustomRadioView : RecyclerView {
//------------------------------------------------------------------------------------------------------------------------Constructor
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    /**
     * Defaults to a vertical LinearLayoutManager on this view's context, and calling it again
     * replaces both the layout manager and the adapter for the new list.
     */
    fun setupData(myData: List<Any>, layout: LayoutManager = LinearLayoutManager(this.context)) {
        this.setHasFixedSize(true)
        this.setLayoutManager(layout)
        this.setAdapter(RadioAdapter(myData))
    }
}
