/*
 * Shows a dialog with a two-column grid of event filters and writes the user's choice back to the
 * EventListViewModel shared with the activity. Rows come from filterOptions and are rebuilt on
 * each emission, and a row starts checked if its filter is already in selectedFilters. Device rows
 * toggle on their own, while event-type rows act as a single choice that can also be cleared.
 * Confirm copies the checked filters into selectedFilters and closes the dialog; cancel and taps
 * on the backdrop close it without saving.
 */
package com.belvivik.android.store.appmodule.submodule.event

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.e_2
import com.belvivik.android.store.appmodule.submodule.event.ui.adpter.EventFilterAdapter
import com.belvivik.android.store.appmodule.submodule.event.viewmodel.EventListViewModel
import com.belvivik.android.store.model.EventFilter
import com.belvivik.android.store.model.bean.EventFilterEntity
import kotlin.properties.Delegates
import resources.R
import util.OsUtils

class EventFilterPicker : DialogFragment() {

    /**
     * Scoped to the activity, so the selectedFilters set on confirm outlives this dialog.
     */
    private val viewModel by activityViewModels<EventListViewModel>()

    /**
     * Set in onCreateView. Reading it before that throws IllegalStateException.
     */
    private var refreshLayout by Delegates.notNull<SwipeRefreshLayout>()
    private var listRv by Delegates.notNull<RecyclerView>()

    /**
     * Built on first access in onViewCreated. It stays empty until filterOptions emits.
     */
    private val adapter by lazy {
        EventFilterAdapter(emptyList()).apply {
            setOnItemClickListener { adapter, view, position ->
                val item = getItem(position)
                when (item?.t?.type) {
                    EventFilter.Type.DEVICE -> {
                        // Device rows allow more than one choice, so a tap only flips the tapped
                        // row.
                        item.isSelected = !item.isSelected
                        notifyItemChanged(position)
                    }
                    EventFilter.Type.EVENT_TYPE -> {
                        // The isHeader check comes first, so header rows are never asked for
                        // t.type. If nothing is checked, the index is -1, which never equals
                        // position, so the tapped row is checked.
                        val checkedItemIndex = data.indexOfFirst {
                            it.isHeader.not() && it.t.type == EventFilter.Type.EVENT_TYPE && it.isSelected
                        }
                        getItem(checkedItemIndex)?.isSelected = false
                        notifyItemChanged(checkedItemIndex)

                        /* 取消之前选中项，如果是自身，就不需要再选中了，直接取消选中即可 */
                        if (checkedItemIndex != position) {
                            item.isSelected = true
                            notifyItemChanged(position)
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_event_filter_picker, container, false).also {
            val placeholderView = it.findViewById<View>(R.id.placeholder_view)
            val params = placeholderView.layoutParams as ConstraintLayout.LayoutParams
            // In ConstraintLayout a height of 0 means match constraints, so a 0 from e_2.c() is
            // replaced by 1 to keep the placeholder from stretching.
            params.height = e_2.c().takeIf { height -> height != 0 } ?: 1
            placeholderView.layoutParams = params

            refreshLayout = it.findViewById(R.id.refresh_layout)
            listRv = it.findViewById(R.id.list_rv)
            setStatusBarColorIfPossible(80000000)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taps on the root that no child handles count as taps on the backdrop and close the
        // dialog.
        view.setOnClickListener {
            dismiss()
        }
        listRv.layoutManager = GridLayoutManager(context, 2)
        listRv.adapter = adapter
        refreshLayout.setOnRefreshListener {
            fetchEventFilterList()
        }

        // Clears the checks in the grid only. selectedFilters is unchanged until confirm.
        view.findViewById<TextView>(R.id.clear_btn).setOnClickListener {
            adapter.data.forEach {
                it.isSelected = false
            }
            adapter.notifyDataSetChanged()
        }

        view.findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            dismiss()
        }

        view.findViewById<TextView>(R.id.confirm_btn).setOnClickListener {
            // Header rows are skipped, so only real filters are kept.
            val newSelectedFilters = adapter.data.filter { it.isHeader.not() && it.isSelected }.map { it.t }.toMutableList()
            /* 填充设备项 */
            viewModel.selectedFilters.value?.firstOrNull { filter -> filter.profileId != null }?.let { filter -> newSelectedFilters.add(filter) }
            viewModel.selectedFilters.value = newSelectedFilters
            dismiss()
        }

        viewModel.apply {
            filterOptions.observe(viewLifecycleOwner) { dataList ->
                adapter.setNewData(dataList.map { type ->
                    val isSelected = viewModel.selectedFilters.value?.contains(type) ?: false
                    when (type.type) {
                        EventFilter.Type.DEVICE -> EventFilterEntity(t = type, isSelected = isSelected)
                        EventFilter.Type.EVENT_TYPE -> EventFilterEntity(t = type, isSelected = isSelected)
                        // Placeholder entries become header rows labelled with the type's name,
                        // and they cannot be selected.
                        EventFilter.Type.PLACEHOLDER -> EventFilterEntity(header = type.name)
                    }
                })
            }
        }

        // Loads on open, with the same spinner handling as pull to refresh.
        fetchEventFilterList()
    }

    private fun fetchEventFilterList() {
        viewModel.loadDevices(
            beforeRequest = {
                refreshLayout.isRefreshing = true
            },
            afterRequest = {
                refreshLayout.isRefreshing = false
            }
        )
    }

    private fun setStatusBarColorIfPossible(color: Int) {
        // Throws if the dialog or its window is missing, so this can run only once the dialog
        // exists.
        val window = dialog!!.window!!
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog!!.window!!.statusBarColor = color
        dialog!!.window?.run {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // Lays content out behind the status bar without insets shifting as the bars change.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
        }
        dialog!!.window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    companion object {
        fun show(manager: FragmentManager) {
            val fragment = EventFilterPicker()
            // Picks the landscape or default full-screen style from the current orientation. The
            // style must be set before show.
            when (OsUtils.orientation()) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen_Landscape)
                }
                else -> {
                    fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
                }
            }
            fragment.show(manager, "EventFilterPicker")
        }
    }
}
