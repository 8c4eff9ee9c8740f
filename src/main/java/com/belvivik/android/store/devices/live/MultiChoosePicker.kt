/*
 * Full-screen dialog that lists devices from the server and lets the user pick one for a numbered
 * slot. A pick writes the device into the activity-scoped view model's deviceMap at the slot
 * index, passes it to the callback and closes the dialog. Opening the view fetches the list, and
 * pull-to-refresh fetches again. Each fetch subscription joins disposables, which onDestroy
 * clears. Devices already held in any slot show as checked and cannot be picked again.
 */
package com.belvivik.android.store.devices.live

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StyleResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.ScreenUtils
import com.belvivik.android.store.util.addToComposite
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.properties.Delegates

/**
 * index is the deviceMap key this picker fills; callback receives the chosen device after the map
 * is updated.
 */
class MultiChoosePicker(
    val index: Int,
    val callback: (Device) -> Unit
) : DialogFragment() {

    /** Only for the framework's restore, which loses index and callback: onCreate then closes the picker. */
    constructor() : this(0, {})

    companion object {
        // Builds the picker with the full-screen landscape dialog style and shows it under a fixed
        // tag.
        fun show(
            index: Int,
            manager: FragmentManager,
            callback: (Device) -> Unit
        ) {
            val fragment = MultiChoosePicker(index, callback)
                .apply {
                    setStyle(DialogFragment.STYLE_NORMAL, StyleResources.Dialog_FullScreen_Landscape)
                }
            fragment.show(manager, "MultiChoosePicker")
        }
    }

    /**
     * Set in onCreateView; reading them earlier throws because of the notNull delegate.
     */
    private var refreshLayout: SwipeRefreshLayout by Delegates.notNull()
    private var listRv: RecyclerView by Delegates.notNull()

    /**
     * Shared with the host activity, so deviceMap is the same map that other screens of that
     * activity see.
     */
    private val viewModel: LiveDeviceMapViewModel by activityViewModels()

    val disposables = CompositeDisposable()

    /**
     * Built lazily on first access; its items come only from fetchDeviceList.
     */
    private val adapter by lazy {
        MultiChooseAdapter()
            .apply {
                setOnItemChildClickListener { _, _, position ->
                    val item = getItem(position) ?: return@setOnItemChildClickListener
                    // ignore if already checked
                    if (item.isChecked) return@setOnItemChildClickListener
                    // The map is written before the callback runs, so the callback already sees
                    // the new pick, and any device held earlier at this index is replaced.
                    viewModel.deviceMap[index] = item.value
                    callback.invoke(item.value)
                    dismiss()
                }
            }
    }

    /**
     * Called from onCreateView, where the dialog and its window must already exist or the !! calls
     * throw.
     */
    private fun setStatusBarColorIfPossible() {
        val window = dialog!!.window!!
        // let the window draw the system bar backgrounds itself
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog!!.window!!.statusBarColor = 80000000
        val w: Window? = dialog!!.window
        w?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        w?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        w?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // The window is made not focusable only in landscape.
        if (ScreenUtils.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && w != null) w.addFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        w?.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = 0
    }

    /**
     * Turns the spinner on at subscribe, runs the request on the io scheduler and handles the
     * result on the main thread. Each B0210 expands to its paired devices, or to none if that list
     * is null, and any B0210 left after expansion is dropped. For example, a B0210 pairing A and B
     * plus device C, with B already in deviceMap, yields A, B (checked) and C.
     */
    fun fetchDeviceList() {
        DeviceApi
            .fetchDeviceList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                refreshLayout.isRefreshing = true
            }
            .checkError()
            .extractData()
            .subscribe({
                // hubs are replaced by the devices paired to them
                adapter.setNewData(it!!.flatMap { device ->
                    if (device.type == DeviceType.B0210) {
                        device.pairedDevices ?: emptyList()
                    } else {
                        listOf(device)
                    }
                }.filter { device ->
                    device.type != DeviceType.B0210
                }.map { device ->
                    MultiChooseItem(
                        device,
                        viewModel.deviceMap.values.any { pickedDevice -> pickedDevice?.sn == device.sn },
                    )
                })

                refreshLayout.isRefreshing = false

            }, {
                // On failure only the spinner stops, and the current list stays.
                refreshLayout.isRefreshing = false
            }).addToComposite(disposables)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(LayoutResources.dialog_live_quick_reply_picker_landscape, container, false)
        view.findViewById<TextView>(ViewIds.title_tv).visibility = View.GONE
        refreshLayout = view.findViewById(ViewIds.refresh_layout)
        listRv = view.findViewById(ViewIds.list_rv)
        setStatusBarColorIfPossible()
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes pending fetches so that no result reaches the adapter or the refresh layout
        // after destruction.
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A tap on the root view closes the picker without picking.
        view.setOnClickListener { dismiss() }

        listRv.layoutManager = GridLayoutManager(context, 2)
        listRv.adapter = adapter

        // Each refresh adds one more subscription to disposables.
        refreshLayout.setOnRefreshListener {
            fetchDeviceList()
        }
        fetchDeviceList()
    }
}
