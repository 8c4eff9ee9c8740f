/*
 * Shows the user's devices in a draggable list, lets them reorder it and sends the new order to
 * the server. fetchDeviceList loads the devices into both the adapter and deviceList, and the drag
 * listener swaps entries in deviceList so it matches what the user sees. save sends the serial
 * numbers in that order, then announces the change and closes the activity.
 */
package com.belvivik.android.store.appmodule.submodule.device.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.f_2
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.TitleUtils
import com.belvivik.android.store.other.util.showError
import dialog.addTo
import databinding.FragmentDeviceSortingBinding
import json.JsonEncoder
import res.StringRes
import rxutil.checkResponse
import rxutil.handleErrors
import rxutil.mapData
import rxutil.showLoading
import rxutil.tagged
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DeviceSortingFragment : BaseFragment() {

    private var _binding: FragmentDeviceSortingBinding? = null

    /**
     * Holds the order that save submits. It is a separate copy from the adapter's data and is kept
     * in step only by the drag listener's swaps.
     */
    var deviceList: MutableList<Device> = ArrayList()

    /**
     * Throws if used before onCreateView or after onDestroyView, where _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * Lazy because it reads binding.recyclerView, so the first access must come after the view is
     * inflated. onViewCreated does this when it assigns the adapter.
     */
    private val adapter by lazy {
        val adapter = DeviceSortingAdapter(emptyList())
        val callback = ItemDragAndSwipeCallback(adapter)
        callback.setSwipeMoveFlags(ItemTouchHelper.START or ItemTouchHelper.END)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)
        adapter.enableDragItem(itemTouchHelper)
        adapter.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragMoving(
                source: RecyclerView.ViewHolder?,
                from: Int,
                target: RecyclerView.ViewHolder?,
                to: Int
            ) {
                // Keep the local order in step with the adapter while dragging
                val iTo = deviceList.get(to)
                // Each drag step moves one position, so swapping the two entries mirrors the
                // adapter. For example, dragging the item at 0 to 1 turns [A, B, C] into [B, A,
                // C].
                deviceList[to] = deviceList[from]
                deviceList[from] = iTo
            }

            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                // Raises the dragged row's elevation; onItemDragEnd resets it to 0.
                viewHolder?.itemView?.translationZ = f_2.b(8f)
            }

            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                viewHolder?.itemView?.translationZ = 0f
            }
        })
        return@lazy adapter
    }
    private fun fetchDeviceList() {
        // The refresh indicator is reached through _binding? because the request can finish after
        // the view has been destroyed.
        val disposable =
            DeviceService.getDevices().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .checkResponse()
                .mapData()
                .tagged("DeviceManager")
                .doOnSubscribe { _binding?.swipeRefreshLayout?.isRefreshing = true }
                .doFinally { _binding?.swipeRefreshLayout?.isRefreshing = false }
                .subscribe({
                    // Copies the response so that later swaps in deviceList leave the emitted list
                    // untouched.
                    this.deviceList = it.toMutableList()
                    adapter.setNewData(it)
                }, {
                    showError(context, it)
                })
        // Tied to mDisposables so the request is owned by the fragment rather than left running on
        // its own.
        disposable.addTo(mDisposables)
    }

    private fun save() {
        // Sends the serial numbers JSON-encoded as a list, in the order currently held in
        // deviceList.
        val disposable = DeviceService.sortDevices(
            JsonEncoder.encode(deviceList.map { it.sn }))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoading(requireContext())
            .checkResponse()
            .handleErrors()
            .subscribe({
                // Listeners get the event before the activity closes. On error nothing is posted
                // and the screen stays open.
                DeviceBoundStore.Instance.deviceSortChanged().post(Unit)
                activity?.finish()
            }, {
                showError(context, it)
            })
        disposable.addTo(mDisposables)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentDeviceSortingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TitleUtils.setTitle(this, getString(StringRes.device_sorting_title))
        binding.backButton.setOnClickListener {
            activity?.finish()
        }
        binding.saveButton.setOnClickListener {
            save()
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.setHasFixedSize(true)
        // Turned off so pull-to-refresh is unavailable. The layout is still used as a loading
        // spinner during fetchDeviceList.
        binding.swipeRefreshLayout.isEnabled = false
        binding.swipeRefreshLayout.setOnRefreshListener {
            fetchDeviceList()
        }
        // Loads the list once the adapter and layout manager are in place.
        fetchDeviceList()
    }
}
