/*
 * Shows a full-screen dialog listing the tones from LiveViewModel in a grid, and writes the tapped
 * tone back through selectedTone before closing. The companion show() sets the window style,
 * onCreateView inflates one of two layouts and sizes its placeholder, and onViewCreated sets the
 * grid and attaches the lazily built adapter. Each of these steps branches on whether
 * DeviceOrientation.currentOrientation is 2, which selects the landscape resources, a two-column
 * grid with spacing and a non-focusable window. The view model is scoped to the host activity, so
 * the chosen tone stays there after the dialog is gone.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.w0001

import android.graphics.Color
import android.graphics.Rect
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
import app.R
import com.blankj.utilcode.util.e_2
import com.blankj.utilcode.util.g0_2
import com.belvivik.android.store.appmodule.submodule.device.submodule.live.LiveViewModel
import dialog.DeviceOrientation
import kotlin.properties.Delegates

class TonePicker : DialogFragment() {

    /**
     * Assigned in onCreateView; the notNull delegate throws IllegalStateException if it is read
     * before then.
     */
    private var listRv: RecyclerView by Delegates.notNull()

    private val viewModel: LiveViewModel by activityViewModels()

    /**
     * Built on first access from onViewCreated, so the entries and their flags reflect the view
     * model at that moment and are not rebuilt while the dialog stays open.
     */
    private val adapter by lazy {
        ToneAdapter().apply {
            setOnItemClickListener { _, _, position ->
                val item = getItem(position) as ToneItem? ?: return@setOnItemClickListener
                viewModel.selectedTone.n(item.tone)
                dismiss()
            }
            // Each tone becomes one ToneItem whose flag is true when it equals the value
            // selectedTone.e() returns; with tones A, B, C and B returned, only B's item is
            // flagged.
            setNewData(viewModel.tones.map { ToneItem(it, it == viewModel.selectedTone.e()) })
        }
    }

    /**
     * The !! calls throw unless the dialog and its window already exist, which holds when this
     * runs from onCreateView because DialogFragment builds its dialog before inflating the view.
     */
    private fun setStatusBarColorIfPossible(color: Int) {
        dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog!!.window!!.statusBarColor = color
        dialog!!.window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            // Only when currentOrientation is 2 does the window become non-focusable, so it then
            // does not take input focus.
            if (DeviceOrientation.currentOrientation == 2) {
                addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }

            statusBarColor = Color.TRANSPARENT
        }
        dialog!!.window!!.decorView.systemUiVisibility = 0
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // A value of 2 selects the landscape layout, where the placeholder's width is set; any
        // other value uses the portrait layout and sets its height.
        val rootView = when (DeviceOrientation.currentOrientation) {
            2 -> {
                inflater.inflate(R.layout.dialog_tone_picker_landscape, container, false).apply {
                    // A result of 0 is raised to 1 px, since 0 in ConstraintLayout.LayoutParams
                    // means match-constraint rather than zero size; 0 gives 1, and 48 stays 48.
                    val navigationBarHeight = e_2.c().let { if (it == 0) 1 else it }
                    val vPlaceholder = findViewById<View>(R.id.placeholder_view)
                    val layoutParams = vPlaceholder.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.width = navigationBarHeight
                    vPlaceholder.layoutParams = layoutParams
                }
            }
            else -> {
                inflater.inflate(R.layout.dialog_tone_picker, container, false).apply {
                    val statusBarHeight = e_2.c().let { if (it == 0) 1 else it }
                    val vPlaceholder = findViewById<View>(R.id.placeholder_view)
                    val layoutParams = vPlaceholder.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.height = statusBarHeight
                    vPlaceholder.layoutParams = layoutParams
                }
            }
        }
        listRv = rootView.findViewById(R.id.list_rv)
        setStatusBarColorIfPossible(80000000)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taps that reach the root view close the dialog without changing the selection, while
        // item taps go through the adapter listener.
        view.setOnClickListener { dismiss() }
        when (DeviceOrientation.currentOrientation) {
            2 -> {
                // Two columns with extra spacing when currentOrientation is 2, otherwise four
                // columns with no decoration.
                listRv.layoutManager = GridLayoutManager(context, 2)
                listRv.addItemDecoration(ToneSpacingDecoration())
            }
            else -> {
                listRv.layoutManager = GridLayoutManager(context, 4)
            }
        }
        listRv.adapter = adapter
    }

    class ToneSpacingDecoration : RecyclerView.ItemDecoration() {

        /**
         * Every item gets the same offsets whatever its position: none above, g0_2.a(24f) below
         * and g0_2.a(16f) on both sides.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

            outRect.top = 0
            outRect.bottom = g0_2.a(24f)
            outRect.left = g0_2.a(16f)
            outRect.right = g0_2.a(16f)
        }
    }

    companion object {

        /**
         * The style is set on the new instance before show(), because DialogFragment reads it when
         * it creates the dialog; the tag lets the manager find this fragment later.
         */
        fun show(manager: FragmentManager) {

            val dialog = TonePicker()

            when (DeviceOrientation.currentOrientation) {
                2 -> {
                    dialog.setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen_Landscape)
                }
                else -> {
                    dialog.setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
                }
            }

            dialog.show(manager, "TonePicker")
        }
    }
}
