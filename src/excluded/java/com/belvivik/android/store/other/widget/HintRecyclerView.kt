/*
 * A vertical list of hint strings backed by a HintAdapter that both constructors create, so
 * setDate and setListener work right after construction.
 */
package com.belvivik.android.store.other.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class HintRecyclerView : RecyclerView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet){
        setupAdapter()
    }

    private var hintAdapter: HintAdapter? = null

    fun setupAdapter(){
        hintAdapter = HintAdapter()
        layoutManager = LinearLayoutManager(context)
        adapter = hintAdapter
    }

    fun setDate(list:List<String>){
        hintAdapter?.setNewData(list)
        hintAdapter?.notifyDataSetChanged()
    }
    fun setListener(callback:()->Unit){
        // The callback gets no adapter, view or position, so every clickable hint triggers the
        // same action.
        hintAdapter?.setOnItemChildClickListener { adapter, view, position -> callback() }
    }
}
