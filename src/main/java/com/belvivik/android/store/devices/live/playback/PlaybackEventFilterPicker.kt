/*
 * Shows a full-screen dialog where the user picks at most one event type for the device whose
 * serial is sn, then reports that choice through callback. fetchEventFilterList loads the device
 * list, keeps the entries matching sn and stores the filters that buildFilterList returns in the
 * activity-scoped viewModel.filterList. The observer set in onViewCreated turns that list into
 * adapter rows, keeping only event types and marking the one equal to selectedKind. Confirm sends
 * the chosen value as an Int, or null when nothing is chosen, and then dismisses. Open it through
 * show, which picks the dialog style from the screen orientation.
 */
package com.belvivik.android.store.devices.live.playback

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
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.StyleResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.events.EventFilterAdapter
import com.belvivik.android.store.events.EventListViewModel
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

class PlaybackEventFilterPicker(
    val sn: String,
    private val selectedKind: Int?,
    val callback: (Int?) -> Unit,
) : DialogFragment() {

    /** Only for the framework's restore, which loses sn, kind and callback: onCreate then closes the picker. */
    constructor() : this("", null, {})

    /**
     * Holds the fetch subscription. onDestroy clears it, so a late response does not touch views
     * that have been destroyed.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set in onCreateView. Reading either view before that throws IllegalStateException.
     */
    private var refreshLayout by Delegates.notNull<SwipeRefreshLayout>()
    private var listRv by Delegates.notNull<RecyclerView>()

    /**
     * Scoped to the activity, so each fetch here replaces the filterList that other screens of the
     * same activity see.
     */
    private val viewModel by activityViewModels<EventListViewModel>()

    /**
     * Starts empty and gets its rows only from the filterList observer.
     */
    private val adapter by lazy {
        EventFilterAdapter(emptyList()).apply {
            setOnItemClickListener { adapter, view, position ->
                val item = getItem(position) ?: return@setOnItemClickListener
                // Header rows have no t, so they fall to the else branch and ignore taps.
                when (item.t?.type) {
                    EventFilter.Type.DEVICE -> {
                        item.isSelected = !item.isSelected
                        notifyItemChanged(position)
                    }

                    // Keeps a single selection. If row 3 is selected and row 5 is tapped, row 3 is
                    // cleared and row 5 is selected. Tapping row 3 again only clears it, which
                    // leaves nothing selected.
                    EventFilter.Type.EVENT_TYPE -> {
                        val selected =
                            this.data.indexOfFirst { !it.isHeader && it.t.type == EventFilter.Type.EVENT_TYPE && it.isSelected }
                        getItem(selected)?.isSelected = false
                        notifyItemChanged(selected)
                        if (selected != position) {
                            item.isSelected = true
                            notifyItemChanged(position)
                        }
                    }

                    else -> Unit
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(LayoutResources.dialog_event_filter_picker, container, false)
        rootView.findViewById<View>(ViewIds.placeholder_view).run {
            val params = layoutParams as ConstraintLayout.LayoutParams
            val height = BarUtils.getNavBarHeight()
            // In ConstraintLayout a height of 0 means match-constraint, so 1 is used when there is
            // no navigation bar.
            params.height = if (height == 0) 1 else height
            layoutParams = params
        }
        refreshLayout = rootView.findViewById(ViewIds.refresh_layout)
        listRv = rootView.findViewById(ViewIds.list_rv)
        rootView.findViewById<TextView>(ViewIds.title_tv).setText(StringResources.events_list_event_type)
        rootView.findViewById<View>(ViewIds.refresh_layout).run {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = ConvertUtils.dp2px(30F)
            layoutParams = params
        }
        // The clear button is hidden in this picker, so users cannot reset the selection from
        // here.
        rootView.findViewById<View>(ViewIds.clear_btn).visibility = View.GONE
        setStatusBarColorIfPossible(80000000)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A tap on the root outside the child views closes the picker without calling callback.
        view.setOnClickListener { dismiss() }
        listRv.layoutManager = GridLayoutManager(context, 2)
        listRv.adapter = adapter
        refreshLayout.setOnRefreshListener { fetchEventFilterList() }

        view.findViewById<TextView>(ViewIds.clear_btn).setOnClickListener {
            adapter.data.forEach { it.isSelected = false }
            adapter.notifyDataSetChanged()
        }
        view.findViewById<TextView>(ViewIds.cancel_btn).setOnClickListener { dismiss() }
        view.findViewById<TextView>(ViewIds.confirm_btn).setOnClickListener {
            // Only the first selected event-type row counts. With the single-select rule above,
            // that is the only one.
            val types = adapter.data
                .filter { !it.isHeader && it.isSelected && it.t.type == EventFilter.Type.EVENT_TYPE }
                .map { it.t }
            val type = types.firstOrNull()
            if (type != null) {
                callback.invoke(type.value.toInt())
            } else {
                callback.invoke(null)
            }
            dismiss()
        }

        // Bound to the view's lifecycle, so updates stop once the view is destroyed. For example,
        // with selectedKind 2 and rows whose values are 1, 2 and 3, only the row with value 2
        // starts selected. A null selectedKind selects nothing.
        viewModel.filterList.observe(viewLifecycleOwner) { list ->
            adapter.setNewData(list
                .filter { it.type == EventFilter.Type.EVENT_TYPE }
                .map { item ->
                    val isSelected = selectedKind == item.value.toInt()
                    when (item.type) {
                        EventFilter.Type.PLACEHOLDER -> EventFilterEntity(item.name)
                        EventFilter.Type.DEVICE, EventFilter.Type.EVENT_TYPE -> EventFilterEntity(item, isSelected)
                    }
                })
        }

        // Runs on every view creation, and swipe-to-refresh repeats it.
        fetchEventFilterList()
    }

    /**
     * Needs the dialog to exist, or the !! checks throw. The first block sets the given color. The
     * second clears translucent status, lays the content out behind the bars and then replaces
     * that color with transparent. The last step resets systemUiVisibility to 0, which undoes the
     * layout flags set just before.
     */
    private fun setStatusBarColorIfPossible(color: Int) {
        dialog!!.window!!.run {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = color
        }

        dialog!!.window?.run {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
        }

        val window = dialog!!.window!!
        window.decorView.systemUiVisibility = 0
    }

    private fun fetchEventFilterList() {
        // The request runs on the io scheduler and results come back on the main thread, where the
        // refresh views may be touched.
        DeviceApi.instance.fetchDeviceList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .doOnSubscribe { refreshLayout.isRefreshing = true }
            .subscribe({ list ->
                viewModel.filterList.value = viewModel.buildFilterList(list.filter { it.sn == sn })
                refreshLayout.isRefreshing = false
            }, {
                // On failure the spinner stops and the current rows stay as they were.
                refreshLayout.isRefreshing = false
            }).addToComposite(disposables)
    }

    companion object {

        /**
         * Use this instead of the constructor. It picks the landscape full-screen style when
         * ScreenUtils reports landscape and the plain full-screen style otherwise, then shows the
         * dialog with the tag "EventFilterPicker".
         */
        fun show(
            manager: FragmentManager,
            sn: String,
            selectedKind: Int?,
            callback: (Int?) -> Unit,
        ) {
            val dialog = PlaybackEventFilterPicker(sn, selectedKind, callback)
            if (ScreenUtils.instance.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                dialog.setStyle(DialogFragment.STYLE_NORMAL, StyleResources.Dialog_FullScreen_Landscape)
            } else {
                dialog.setStyle(DialogFragment.STYLE_NORMAL, StyleResources.Dialog_FullScreen)
            }
            dialog.show(manager, "EventFilterPicker")
        }
    }
}
