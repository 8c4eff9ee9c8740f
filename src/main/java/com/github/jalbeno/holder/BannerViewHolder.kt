package com.github.jalbeno.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds one banner page's view; the render function given to the Banner binds it.
 */
class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
