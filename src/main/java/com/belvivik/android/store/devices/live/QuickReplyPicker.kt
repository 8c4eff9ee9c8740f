/*
 * Shows a full-screen dialog that lists quick replies held by the activity-scoped LiveViewModel.
 * Tapping an item's send button writes that reply into directionalLiveData and closes the dialog.
 * show picks a dialog style by screen orientation, and onCreateView uses the same check to choose
 * between the landscape and portrait layouts. onViewCreated wires the list, pull-to-refresh and
 * the list observer, and fetches only when the view model holds no list yet, so a list loaded
 * earlier is reused when the dialog opens again.
 */
package com.belvivik.android.store.devices.live

import android.content.res.Configuration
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.StyleResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.util.ScreenUtils
import com.belvivik.android.store.widget.EmptyView
import kotlin.properties.Delegates

class QuickReplyPicker : DialogFragment() {
    /**
     * Delegates.notNull throws if these are read before onCreateView assigns them.
     */
    private var refreshLayout: SwipeRefreshLayout by Delegates.notNull()
    private var listRv: RecyclerView by Delegates.notNull()
    /**
     * Scoped to the host activity, so the list and the chosen reply outlive this dialog.
     */
    private val viewModel by activityViewModels<LiveViewModel>()
    /**
     * Lazy because it needs errorView, which needs requireContext, so it is first built when
     * onViewCreated sets it on the list.
     */
    private val adapter by lazy {
        QuickReplyAdapter().apply {
            setOnItemChildClickListener { adapter, view, position ->
                if (view.id == ViewIds.send_btn) {
                    // A null item leaves the dialog open and changes nothing.
                    val item = getItem(position)
                    if (item != null) {
                        // The observer also compares items against this value to mark the current
                        // selection.
                        viewModel.directionalLiveData.value = item.value
                        dismiss()
                    }
                }
            }
            setEmptyView(errorView)
        }
    }
    private val errorView by lazy {
        (View.inflate(
            requireContext(),
            LayoutResources.view_empty,
            null
        ) as EmptyView).apply {
            emptyImageResource = DrawableIds.ic_empty_dashboard
            emptyMessage = getString(StringResources.devices_empty_reply)
        }
    }

    private fun setStatusBarColorIfPossible(color: Int) {
        // Needs a non-null dialog and window; DialogFragment creates the dialog before
        // onCreateView, which calls this.
        val window = dialog!!.window!!
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog!!.window!!.statusBarColor = color
        val dialogWindow = dialog!!.window
        dialogWindow?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // The last line of the method replaces these layout flags, so the decor ends up with
        // SYSTEM_UI_FLAG_VISIBLE.
        dialogWindow?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        dialogWindow?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the dialog window is made non-focusable.
            dialogWindow?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
        dialogWindow?.statusBarColor = color
        dialog!!.window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Chooses the layout with the same orientation check that show uses for the style, so the
        // layout and the style match.
        val view = if (ScreenUtils
                .orientation == Configuration.ORIENTATION_LANDSCAPE
        ) {
            inflater.inflate(
                LayoutResources.dialog_live_quick_reply_picker_landscape,
                container,
                false
            )
        } else {
            inflater.inflate(LayoutResources.dialog_live_quick_reply_picker, container, false)
                .apply {
                    val placeHolder =
                        findViewById<View>(ViewIds.placeholder_view).layoutParams as ConstraintLayout.LayoutParams
                    // In portrait the placeholder takes the navigation bar height.
                    placeHolder.height = BarUtils.getNavBarHeight()
                    findViewById<View>(ViewIds.placeholder_view).layoutParams = placeHolder
                }
        }

        refreshLayout = view.findViewById(ViewIds.refresh_layout)
        listRv = view.findViewById(ViewIds.list_rv)
        setStatusBarColorIfPossible(0x80000000.toInt())
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A tap on the root view closes the dialog.
        view.setOnClickListener {
            dismiss()
        }
        listRv.layoutManager = LinearLayoutManager(context)
        listRv.adapter = adapter
        refreshLayout.setOnRefreshListener {
            fetchQuickReplyList()
        }
        // Every new list rebuilds all items and marks the one equal to directionalLiveData's value
        // at that moment; a later change of that value does not re-mark items until the list emits
        // again.
        viewModel.quickReplyListLiveData.observe(viewLifecycleOwner) { quickReplyList ->
            adapter.setNewData(quickReplyList.map {
                QuickReplyItem(
                    it,
                    it == viewModel.directionalLiveData.value
                )
            })
        }
        // Fetches only when nothing is cached; after that, new data comes from a swipe refresh.
        if (viewModel.quickReplyListLiveData.value == null) {
            fetchQuickReplyList()
        }
    }

    private fun fetchQuickReplyList() {
        // The first callback turns the spinner on and the second turns it off; LiveViewModel
        // decides when each one runs.
        viewModel.fetchQuickReplyList({
            refreshLayout.isRefreshing = true
        }) {
            refreshLayout.isRefreshing = false
        }
    }

    companion object {
        fun show(manager: FragmentManager) {
            val dialog = QuickReplyPicker()

            if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE)
                dialog.setStyle(
                    DialogFragment.STYLE_NORMAL,
                    StyleResources.Dialog_FullScreen_Landscape
                )
            else
                dialog.setStyle(DialogFragment.STYLE_NORMAL, StyleResources.Dialog_FullScreen)

            // The tag lets the fragment manager look up this dialog later.
            dialog.show(manager, "QuickReplyPicker")
        }
    }
}
