/*
 * Shows three playback speed labels in a dialog built by BaseBottomDialog, and reports the tapped
 * label and its index to a listener before closing. The caller sets the selected index and the
 * listener, then calls showWithGravity. The index is copied into the adapter only in onCreate, so
 * changing it after the first show does not reach the list.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvivik.android.store.ViewIds

class SpeedSelectDialog(
    context: Context,
    themeResId: Int
) : BaseBottomDialog(context, null, themeResId) {
    var selectedIndex = -1
        @JvmName("selectedIndexTo") set

    var listener: SpeedSelectListener? = null
        @JvmName("listenerTo") set

    // The setter forms the playback screen calls
    fun setSelectedIndex(index: Int) { selectedIndex = index }
    fun setListener(listener: SpeedSelectListener) { this.listener = listener }

    /** Hears the chosen speed label and its position. */
    fun interface SpeedSelectListener {
        fun onSpeedSelected(speed: Any?, index: Int)
    }

    private fun onSpeedItemClick(speedAdapter: PlaybackSpeedAdapter, i: Int) {
        // The listener is optional; the dialog closes either way.
        listener?.onSpeedSelected(speedAdapter.data[i], i)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate must run first, because it sets the content view that findViewById below
        // searches.
        super.onCreate(savedInstanceState)
        val playbackSpeedAdapter = PlaybackSpeedAdapter()
        playbackSpeedAdapter.selectedPosition = selectedIndex
        playbackSpeedAdapter.setNewData(listOf("1.0X", "1.5X", "2.0X"))
        playbackSpeedAdapter.setOnItemClickListener { _, _, i ->
            onSpeedItemClick(
                playbackSpeedAdapter,
                i
            )
        }
        val recyclerView: RecyclerView? = findViewById(ViewIds.recyclerView)
        recyclerView?.layoutManager =
            LinearLayoutManager(getContext())
        recyclerView?.adapter = playbackSpeedAdapter
    }

    /**
     * Gravity is set before show because onCreate, which reads it, runs during the first show.
     */
    fun showWithGravity(gravity: Int) {
        setGravity(gravity)
        show()
    }
}
