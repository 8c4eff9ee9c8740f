/*
 * Shows a full-screen dialog that lists quick replies from the activity-scoped LiveViewModel.
 * Tapping a row's send button writes that reply into the view model's selectedReply and closes the
 * dialog. onCreateView picks the layout by the current orientation, sizes a placeholder view, and
 * stores the refresh and list views. onViewCreated then wires the adapter, observes the reply list
 * and fetches it only if no list is cached yet. Swipe-to-refresh fetches again, and the fetch
 * callbacks switch the refresh spinner on and off.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.w0001

import android.content.res.Configuration.ORIENTATION_LANDSCAPE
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.e_2
import com.belvivik.android.store.appmodule.submodule.device.submodule.live.LiveViewModel
import delegates.PropertyStateFactory
import dialog.DeviceOrientation
import res.IdRes
import res.LayoutRes
import res.StyleRes

internal class QuickReplyPicker : DialogFragment() {

    companion object {
        /**
         * The style is fixed once, from the orientation at the moment show is called.
         */
        fun show(manager: FragmentManager) {
            QuickReplyPicker().also {
                if (DeviceOrientation.orientation() == ORIENTATION_LANDSCAPE) {
                    it.setStyle(DialogFragment.STYLE_NORMAL, StyleRes.Dialog_FullScreen_Landscape)
                } else {
                    it.setStyle(DialogFragment.STYLE_NORMAL, StyleRes.Dialog_FullScreen)
                }
            }.show(manager, "QuickReplyPicker")
        }
    }


    /**
     * This is assigned in onCreateView and read in onViewCreated and in the fetch callbacks, so it
     * must not be read before onCreateView runs.
     */
    private var refreshLayout: SwipeRefreshLayout by PropertyStateFactory.propertyState()
    private var listRv: RecyclerView by PropertyStateFactory.propertyState()

    /**
     * Being scoped to the activity, this view model outlives the dialog, which lets selectedReply
     * carry the choice back and keeps quickReplies cached between openings.
     */
    private val viewModel by activityViewModels<LiveViewModel>()


    private val adapter: QuickReplyAdapter by lazy {
        QuickReplyAdapter().apply {
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    // send the chosen reply and close the picker
                    IdRes.send_btn -> (getItem(position) as QuickReplyItem?)?.let {
                        viewModel.selectedReply.value = it.reply
                        dismiss()
                    }
                }
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        // Size of the placeholder view, at least 1
        var decoHeight = e_2.c()
        if (decoHeight == 0) {
            decoHeight = 1
        }
        // current screen orientation
        return if (DeviceOrientation.orientation() == ORIENTATION_LANDSCAPE) {
            inflater.inflate(
                LayoutRes.dialog_live_quick_reply_picker_landscape,
                container,
                false
            ).also {
                // In landscape the size goes into the placeholder's width, and in portrait into
                // its height. The params are assigned back so the view lays out again with the new
                // size.
                it.findViewById<View>(IdRes.placeholder_view).also { ph ->
                    (ph.layoutParams as ConstraintLayout.LayoutParams).also { facet ->
                        facet.width = decoHeight
                    }.also { ph.layoutParams = it }
                }
            }
        } else {
            inflater.inflate(
                LayoutRes.dialog_live_quick_reply_picker,
                container,
                false
            ).also {
                it.findViewById<View>(IdRes.placeholder_view).also { ph ->
                    (ph.layoutParams as ConstraintLayout.LayoutParams).also { facet ->
                        facet.height = decoHeight
                    }.also { ph.layoutParams = it }
                }
            }
        }.also {
            refreshLayout = it.findViewById(IdRes.refresh_layout)
            listRv = it.findViewById(IdRes.list_rv)
        }.also {
            // This needs the dialog's window already built, because the method dereferences dialog
            // and window with !!.
            setStatusBarColorIfPossible(0x80000000.toInt())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clicks on the root view that no child consumes close the dialog.
        view.setOnClickListener { dismiss() }

        listRv.layoutManager = LinearLayoutManager(context)
        listRv.adapter = adapter
        refreshLayout.setOnRefreshListener { fetchQuickReplyList() }

        // Each emission rebuilds the rows and flags the reply equal to the current selectedReply
        // as selected.
        viewModel.quickReplies.observe(viewLifecycleOwner) { replies ->
            adapter.setNewData(replies.map { QuickReplyItem(it, it == viewModel.selectedReply.value) })
        }

        // A list already held by the view model is reused instead of fetched again.
        if (viewModel.quickReplies.value == null) {
            fetchQuickReplyList()
        }
    }

    /**
     * The first lambda turns the refresh indicator on and the second turns it off. When each one
     * runs is decided by fetchQuickReplies.
     */
    private fun fetchQuickReplyList() = viewModel.fetchQuickReplies(
        {
            refreshLayout.isRefreshing = true
        },
        {
            refreshLayout.isRefreshing = false
        }
    )

    // Set Dialog statusbar original color and lucent color
    private fun setStatusBarColorIfPossible(
        color: Int
    ) {
        dialog!!.window!!.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        dialog!!.window!!.apply {
            setStatusBarColor(color)
        }

        val window = dialog!!.window
        // Translucent status is cleared and system bar background drawing is requested so that the
        // window's statusBarColor takes effect.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // in landscape the dialog window takes no focus
        if (DeviceOrientation.orientation() == ORIENTATION_LANDSCAPE) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }

        window?.statusBarColor = color
        // This leaves the decor view's systemUiVisibility at 0, replacing the fullscreen and
        // stable layout flags set earlier in this method.
        dialog!!.window!!.decorView.systemUiVisibility = 0
    }
}
