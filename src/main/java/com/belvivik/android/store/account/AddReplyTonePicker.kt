/*
 * A full-screen dialog that lets the user pick one of four voice tones and reports the choice
 * through the callback given at construction. Each tap on a row calls callback(true, type) at
 * once. Continue calls callback(false, checked type) and Cancel calls callback(false, null), and
 * each then dismisses. The screen orientation, read again at each step, chooses the style, layout
 * and list spacing. The selection lives only in the rows' isCheck flags inside the lazily built
 * adapter.
 */
package com.belvivik.android.store.account

import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StyleResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.util.ScreenUtils
import kotlin.properties.Delegates

class AddReplyTonePicker(val callback: (Boolean, Int?) -> Unit) : DialogFragment() {

    /** Only for the framework's restore, which loses the callback: onCreate then closes the picker. */
    constructor() : this({ _, _ -> })

    companion object {
        // The style is set before show because the dialog is built from it when the fragment is
        // added. Landscape and portrait use different full-screen themes.
        fun show(manager: FragmentManager, callback: (Boolean, Int?) -> Unit) {
            val picker = AddReplyTonePicker(callback)
            if (ScreenUtils.instance.screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                picker.setStyle(STYLE_NORMAL, StyleResources.Dialog_FullScreen_Landscape)
            } else {
                picker.setStyle(STYLE_NORMAL, StyleResources.Dialog_FullScreen)
            }
            picker.show(manager, "TonePicker")
        }
    }

    /**
     * Needs the dialog to exist already, as it does by the time onCreateView runs, or the !! calls
     * throw. Whatever colour is passed, the later steps set the status bar to transparent and the
     * system UI flags to 0, so those are the values left on the window.
     */
    private fun setStatusBarColorIfPossible(statusBarColor: Int) {
        dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // change the color
        dialog!!.window!!.statusBarColor = statusBarColor

        val window: Window? = dialog!!.window
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (ScreenUtils.instance.screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the window also stops taking input focus, so key events go to the
            // window behind it.
            window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
        // finally change the color
        window?.statusBarColor = Color.TRANSPARENT
        dialog!!.window!!.decorView.systemUiVisibility = 0
    }

    /**
     * Set in onCreateView and first read in onViewCreated. Reading it earlier throws
     * IllegalStateException.
     */
    private var listRv: RecyclerView by Delegates.notNull()

    /**
     * Built on first use with Original checked, so exactly one row starts checked, and each tap
     * keeps exactly one checked.
     */
    private val adapter by lazy {
        AddReplyToneAdapter().apply {
            setOnItemClickListener { _, _, position ->
                val tone = getItem(position)
                if (tone != null) {
                    // Clears every row of another type first. With the four distinct types,
                    // tapping Male leaves only Male checked.
                    data.filter { it.type != tone.type }.forEach {
                        it.isCheck = false
                    }
                    tone.isCheck = true
                    // Rebinds every row because both the old and the new checked rows change how
                    // they look.
                    notifyItemRangeChanged(0, data.size)

                    callback(true, tone.type)
                }
            }
            setNewData(listOf(
                ToneData("Original", 0, true),
                ToneData("Male", 1, false),
                ToneData("Female", 2, false),
                ToneData("Neutral", 3, false)
            ))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance comes from the no-argument constructor and has no real callback, so
        // it closes itself at once.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View
        if (ScreenUtils.instance.screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            view = inflater.inflate(LayoutResources.dialog_tone_picker_landscape, container, false)
        } else {
            view = inflater.inflate(LayoutResources.dialog_tone_picker, container, false)
            // Portrait only: the placeholder takes the status bar's height so the content starts
            // below the bar.
            val placeHolderView = view.findViewById<View>(ViewIds.placeholder_view)
            val layoutParams = placeHolderView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = BarUtils.getStatusBarHeight()
            placeHolderView.layoutParams = layoutParams
        }

        listRv = view.findViewById<RecyclerView>(ViewIds.list_rv)
        view.findViewById<View>(ViewIds.action_layout).visibility = View.VISIBLE
        view.findViewById<View>(ViewIds.action_continue).setOnClickListener {
            // first throws NoSuchElementException if no row is checked, but the adapter's tap
            // handling always keeps one checked.
            val selectedTone = adapter.data.first { it.isCheck }
            callback(false, selectedTone.type)
            dismiss()
        }
        view.findViewById<View>(ViewIds.action_cancel).setOnClickListener {
            callback(false, null)
            dismiss()
        }
        // Runs after inflation, when the dialog and its window already exist.
        setStatusBarColorIfPossible(80000000)

        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (ScreenUtils.instance.screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Both orientations use two columns, and only landscape adds the item spacing.
            listRv.layoutManager = GridLayoutManager(context, 2)
            listRv.addItemDecoration(ItemSpacingDecoration())
        } else {
            listRv.layoutManager = GridLayoutManager(context, 2)
        }
        listRv.adapter = adapter
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
