/*
 * Shows a vertical list of hint strings; the view creates its own HintAdapter and
 * LinearLayoutManager when constructed, and callers then supply strings through setDate and a
 * click callback through setListener.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class HintRecyclerView : RecyclerView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupAdapter()
    }

    private var hintAdapter: HintAdapter? = null

    private fun setupAdapter() {
        hintAdapter = HintAdapter()
        layoutManager = LinearLayoutManager(context)
        adapter = hintAdapter
    }

    /**
     * Replaces the adapter's data, then redraws every row.
     */
    fun setDate(list: List<String>) {
        hintAdapter?.setNewData(list)
        hintAdapter?.notifyDataSetChanged()
    }

    fun setListener(callback: () -> Unit) {
        // The callback does not receive which child or row was clicked.
        hintAdapter?.setOnItemChildClickListener { adapter, view, position -> callback.let { it() } }
    }

}
