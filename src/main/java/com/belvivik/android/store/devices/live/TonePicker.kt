/*
 * Shows a full-screen dialog that lists the tones from the activity-scoped LiveViewModel in a
 * two-column grid. The chosen tone is written into closeAlertLiveData. show() picks a landscape or
 * portrait style from the current orientation. onCreateView inflates the matching layout and sets
 * window flags, and onViewCreated attaches the lazily built adapter. A tap on the root view
 * dismisses the dialog. The tone equal to closeAlertLiveData's value when the adapter is built is
 * marked checked.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StyleResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.util.ScreenUtils
import kotlin.properties.Delegates

class TonePicker : DialogFragment() {
    /**
     * Assigned in onCreateView; reading it before then throws IllegalStateException.
     */
    private var listRv by Delegates.notNull<RecyclerView>()

    /**
     * Scoped to the host activity, so a value written here reaches every observer of the same
     * LiveViewModel.
     */
    private val viewModel by activityViewModels<LiveViewModel>()
    /**
     * Built on first access in onViewCreated, so the checked flags reflect closeAlertLiveData at
     * that moment only.
     */
    private val adapter by lazy {
        ToneAdapter().apply {
            setOnItemClickListener { _, _, position ->
                (getItem(position) as ToneItem?)?.also {
                    viewModel.closeAlertLiveData.value = it.value
                    dismiss()
                }
            }

            val dataList = viewModel.toneList.map {
                // With tones [A, B, C] and closeAlertLiveData holding B, only B's item is created
                // with isChecked true.
                ToneItem(it, it == viewModel.closeAlertLiveData.value)
            }
            setNewData(dataList)
        }
    }

    private fun setStatusBarColorIfPossible(color: Int) {
        // Needs the dialog and its window to exist, which holds by onCreateView because
        // DialogFragment builds the dialog before inflating the view. Otherwise the !! operators
        // throw.
        with(dialog!!.window!!) {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = color
        }

        val window = dialog!!.window
        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // In landscape only, the window is made non-focusable, so it does not take input focus.
        if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE) window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        window?.statusBarColor = Color.TRANSPARENT
        // The window ends with a transparent status bar and system UI visibility reset to
        // SYSTEM_UI_FLAG_VISIBLE.
        dialog!!.window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    companion object {
        fun show(manager: FragmentManager) {
            val dialog = TonePicker()
            // The style is fixed at show time from the orientation, and onCreateView must pick the
            // layout for the same orientation.
            if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE)
                dialog.setStyle(DialogFragment.STYLE_NORMAL, StyleResources.Dialog_FullScreen_Landscape)
            else
                dialog.setStyle(DialogFragment.STYLE_NORMAL, StyleResources.Dialog_FullScreen)

            // The tag lets the fragment manager find this dialog again.
            dialog.show(manager, "TonePicker")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE)
            inflater.inflate(LayoutResources.dialog_tone_picker_landscape, container, false)
        else
            inflater.inflate(LayoutResources.dialog_tone_picker, container, false).apply {
                val placeHolderView = findViewById<View>(ViewIds.placeholder_view)
                val lp = placeHolderView.layoutParams as ConstraintLayout.LayoutParams
                // The portrait layout reserves a placeholder as tall as the navigation bar.
                lp.height = BarUtils.getNavBarHeight()
                placeHolderView.layoutParams = lp
            }

        listRv = v.findViewById(ViewIds.list_rv)
        setStatusBarColorIfPossible(80000000)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taps on list rows go to the adapter's item listener; any other tap on the root view
        // closes the dialog.
        view.setOnClickListener { dismiss() }

        listRv.layoutManager = GridLayoutManager(context, 2)
        listRv.adapter = this.adapter
    }
}
