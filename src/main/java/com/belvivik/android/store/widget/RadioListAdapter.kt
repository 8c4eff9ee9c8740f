/*
 * Turns a list into rows inflated from a radio item layout, where each row holds a title and three
 * icons that its holder looks up once, when the view is inflated.
 */
package com.belvivik.android.store.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds

/**
 * One row per element of items, null elements included.
 */
class RadioListAdapter(
  private val items: List<Any?>,
) : RecyclerView.Adapter<RadioListAdapter.RadioViewHolder>() {
    /**
     * attachToRoot is false because RecyclerView adds the row itself; parent is still passed so
     * the row's layout params are built for it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView: View = inflater.inflate(LayoutResources.recycler_item_radio, parent, false)
        return RadioViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RadioViewHolder, position: Int) {
        // Items are never bound; this always ends in a NullPointerException
        items[position]!!
        holder.title
        throw NullPointerException()
    }

    /**
     * Inner so that the click listener can read the adapter's items.
     */
    inner class RadioViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(ViewIds.title)
        val leftIcon: ImageView
        val rightIcon: ImageView
        val lineIcon: ImageView

        init {
            leftIcon = view.findViewById(ViewIds.leftIV)
            rightIcon = view.findViewById(ViewIds.rightIV)
            lineIcon = view.findViewById(ViewIds.lineIV)
            view.setOnClickListener { v: View? ->
                items[adapterPosition]!!
                throw NullPointerException()
            }
        }
    }
}
