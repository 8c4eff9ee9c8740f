/*
 * A full-screen dialog that lets the user pick event filters from a list of devices and event
 * types, and writes the choice back to an activity-scoped view model. Opening the dialog or
 * pulling to refresh fetches the device list. The view model builds the filter list from it and
 * publishes it to filterList, which the observer turns into adapter rows with their selection
 * restored from the current filters. Taps change only the rows' isSelected flags; nothing reaches
 * viewModel.filters until Confirm.
 */
package com.belvivik.android.store.events

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.BarUtils
import com.belvivik.android.store.R
import com.belvivik.android.store.model.EventFilter
import com.belvivik.android.store.model.bean.EventFilterEntity
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.ScreenUtils
import com.belvivik.android.store.util.addToComposite
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.properties.Delegates

class EventFilterPicker : DialogFragment() {

    private var refreshLayout: SwipeRefreshLayout by Delegates.notNull()
    private var listRv: RecyclerView by Delegates.notNull()

    private val disposables = CompositeDisposable()
    private val viewModel by activityViewModels<EventListViewModel>()

    /**
     * Device rows toggle on their own, while event-type rows behave like a radio group. For event
     * types it finds the currently selected row and clears it, then selects the tapped row only if
     * it was a different one, so tapping the selected event type leaves none selected. Header rows
     * have a null t and fall into the empty branch.
     */
    private val adapter by lazy {
        EventFilterAdapter(emptyList()).also {
            it.setOnItemClickListener { _, _, position ->
                val item = it.getItem(position) ?: return@setOnItemClickListener
                when (item.t?.type) {
                    EventFilter.Type.DEVICE -> {
                        item.isSelected = !item.isSelected
                        it.notifyItemChanged(position)
                    }
                    EventFilter.Type.EVENT_TYPE -> {
                        val index = it.data.indexOfFirst {
                            !it.isHeader && it.t.type == EventFilter.Type.EVENT_TYPE && it.isSelected
                        }
                        it.getItem(index)?.isSelected = false
                        it.notifyItemChanged(index)
                        if (index != position) {
                            item.isSelected = true
                            it.notifyItemChanged(position)
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_event_filter_picker, container, false).also {
            // Size the placeholder view, at least 1px high
            val placeholderView = it.findViewById<View>(R.id.placeholder_view)
            // A nav-bar height of 0 becomes 1, so a device without a navigation bar still gets a
            // 1px placeholder.
            placeholderView.layoutParams = (placeholderView.layoutParams as ConstraintLayout.LayoutParams).also {
                it.height = BarUtils.getNavBarHeight()
                    .takeUnless { height -> height == 0 } ?: 1
            }
            // Find
            refreshLayout = it.findViewById(R.id.refresh_layout)
            listRv = it.findViewById(R.id.list_rv)
            // The dialog!! calls inside need the dialog to exist already, which holds when the
            // fragment is shown through show below.
            setStatusBarColorIfPossible(80000000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear cancels any fetch still in flight, so its callbacks no longer touch the views or
        // the view model.
        disposables.clear()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Click background to dismiss
        view.setOnClickListener { dismiss() }
        // Setup list
        listRv.layoutManager = GridLayoutManager(context, 2)
        listRv.adapter = adapter
        // Handling swipe refresh
        refreshLayout.setOnRefreshListener { fetchEventFilterList() }
        // Handling click
        view.findViewById<TextView>(R.id.clear_btn).setOnClickListener {
            // This resets only the rows on screen; viewModel.filters keeps its old value until
            // Confirm.
            adapter.data.forEach { it.isSelected = false }
            adapter.notifyDataSetChanged()
        }
        view.findViewById<TextView>(R.id.cancel_btn).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.confirm_btn).setOnClickListener {
            // The result is built only from selected non-header rows. The first previous filter
            // that has a profileId is added back, since no row in this list would keep it
            // otherwise.
            viewModel.filters.value = adapter.data.filter { !it.isHeader && it.isSelected }.map { it.t }.toMutableList().apply {
                // Keep the selected filter that has a profile id
                viewModel.filters.value?.firstOrNull { it.profileId != null }?.let(this::add)
            }
            dismiss()
        }
        // Handling data
        viewModel.filterList.observe(viewLifecycleOwner) {
            // Selection is restored with contains, so it relies on EventFilter equality.
            // PLACEHOLDER entries become headers built from their name alone. This runs on every
            // filterList change, including each refresh.
            adapter.setNewData(it.map {
                val isSelected = viewModel.filters.value?.contains(it) == true
                when (it.type) {
                    EventFilter.Type.PLACEHOLDER -> EventFilterEntity(it.name)
                    EventFilter.Type.DEVICE -> EventFilterEntity(it, isSelected)
                    EventFilter.Type.EVENT_TYPE -> EventFilterEntity(it, isSelected)
                }
            })
        }
        // Load data
        fetchEventFilterList()
    }

    /**
     * The request runs on the io scheduler and delivers on the main thread. Both callbacks stop
     * the refresh spinner. On an error the current list stays as it is. On success,
     * buildFilterList's result goes into filterList, and the observer in onViewCreated rebuilds
     * the adapter from it.
     */
    private fun fetchEventFilterList() {
        DeviceApi.instance.fetchDeviceList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .doOnSubscribe { refreshLayout.isRefreshing = true }
            .subscribe({
                viewModel.filterList.value = viewModel.buildFilterList(it)
                refreshLayout.isRefreshing = false
            }, {
                refreshLayout.isRefreshing = false
            })
            .addToComposite(disposables)
    }

    private fun setStatusBarColorIfPossible(@ColorInt statusBarColor: Int) {
        dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog!!.window!!.statusBarColor = statusBarColor
        dialog!!.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        dialog!!.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        dialog!!.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog!!.window?.statusBarColor = Color.TRANSPARENT
        dialog!!.window!!.decorView.systemUiVisibility = 0
    }

    companion object {

        fun show(manager: FragmentManager) {
            EventFilterPicker().also {
                // Landscape and portrait use different full-screen styles. setStyle is applied
                // before show, and the dialog is added under the tag "EventFilterPicker".
                if (ScreenUtils.instance.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    it.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen_Landscape)
                } else {
                    it.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
                }
            }.show(manager, "EventFilterPicker")
        }
    }
}
