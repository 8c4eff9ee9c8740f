/*
 * Shows a full-screen dialog listing the video resolutions from the activity-scoped LiveViewModel.
 * Choosing one writes its inner value into deviceStateLiveData. show() selects a landscape or
 * portrait style from the current orientation. onCreateView inflates the layout for that
 * orientation and sets the window flags, and onViewCreated attaches a single-column list with a
 * lazily built adapter. The entry whose value equals deviceStateLiveData's current value is marked
 * checked, and tapping the root view closes the dialog.
 */
package com.belvivik.android.store.devices.live

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StyleResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.util.ScreenUtils
import kotlin.properties.Delegates

class VideoResolutionPicker : DialogFragment() {
    /**
     * Filled in onCreateView; any read before that throws IllegalStateException.
     */
    private var listRv by Delegates.notNull<RecyclerView>()
    /**
     * The activity scope shares this LiveViewModel and its deviceStateLiveData with the host
     * activity and its other fragments.
     */
    private val viewModel by activityViewModels<LiveViewModel>()
    /**
     * Built on first use in onViewCreated. Later changes to deviceStateLiveData do not update the
     * checked flags.
     */
    private val adapter by lazy {
        VideoResolutionAdapter().apply {
            setOnItemClickListener { _, _, position ->
                (getItem(position) as VideoResolutionItem?)?.also {
                    // The LiveData receives the resolution's inner value, not the resolution
                    // object, and the dialog closes right after.
                    viewModel.deviceStateLiveData.value = it.value.value
                    dismiss()
                }
            }

            val dataList = viewModel.videoResolutionList.map {
                // Comparison uses the inner value. If deviceStateLiveData holds the same value as
                // the second entry, only that entry gets isChecked true and the rest false.
                VideoResolutionItem(it, it.value == viewModel.deviceStateLiveData.value)
            }
            setNewData(dataList)
        }
    }

    private fun setStatusBarColorIfPossible(color: Int) {
        // Relies on the dialog and window existing, which DialogFragment ensures before
        // onCreateView. The !! operators throw if either is missing.
        with(dialog!!.window!!) {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = color
        }

        val window = dialog!!.window
        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Only in landscape is the window also set not focusable, so it does not take input focus.
        if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE) window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        window?.statusBarColor = Color.TRANSPARENT
        // The status bar ends transparent, and system UI visibility is reset to
        // SYSTEM_UI_FLAG_VISIBLE.
        dialog!!.window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    companion object {
        fun show(manager: FragmentManager) {
            val dialog = VideoResolutionPicker()
            if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE)
                // The orientation is read here and again in onCreateView, and the two must agree
                // so the style and layout match.
                dialog.setStyle(STYLE_NORMAL, StyleResources.Dialog_FullScreen_Landscape)
            else
                dialog.setStyle(STYLE_NORMAL, StyleResources.Dialog_FullScreen)

            // The tag identifies this dialog in the fragment manager.
            dialog.show(manager, "VideoResolutionPicker")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE)
            inflater.inflate(LayoutResources.dialog_live_video_resolution_picker_landscape, container, false)
        else
            inflater.inflate(LayoutResources.dialog_live_video_resolution_picker, container, false).apply {
                val placeHolderView = findViewById<View>(ViewIds.placeholder_view)
                val lp = placeHolderView.layoutParams as ConstraintLayout.LayoutParams
                // In portrait, the placeholder's height is set to the navigation bar height, so
                // the layout keeps that much space free.
                lp.height = BarUtils.getNavBarHeight()
                placeHolderView.layoutParams = lp
            }

        listRv = view.findViewById(ViewIds.list_rv)
        setStatusBarColorIfPossible(80000000)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Row taps are handled by the adapter; a tap elsewhere on the root view dismisses without
        // changing the resolution.
        view.setOnClickListener { dismiss() }

        // A vertical single-column list, unlike the tone picker's two-column grid.
        listRv.layoutManager = LinearLayoutManager(context)
        listRv.adapter = this.adapter
    }
}
