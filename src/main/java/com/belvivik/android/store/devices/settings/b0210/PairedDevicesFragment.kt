/*
 * Lists the paired devices of one device, found by the serial passed in the arguments, and lets
 * the user reorder them by dragging or remove them all. The navigation bar's right button toggles
 * sort mode on the adapter. Sort mode switches the footer button between a save action and a
 * remove-all action, and the click handler picks its action from the button's text. Saving sends
 * the new serial order to the server, stores the list on the device and leaves sort mode, which
 * reloads the list. Removal unbinds all cameras, clears the paired list, publishes the removed
 * serial and closes the activity.
 */
package com.belvivik.android.store.devices.settings.b0210

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.EmptyView
import app.ui.binding.FragmentPairedDevicesBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PairedDevicesFragment : BaseFragment() {

    private var _binding: FragmentPairedDevicesBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; the !! throws outside that window.
     */
    private val binding get() = _binding!!

    private lateinit var deviceList: List<Device>

    /**
     * Recomputed from the arguments on every access. The !! throws if the id argument is missing
     * or no device has that serial.
     */
    private val device: Device
        get() {
            val id = arguments?.getString(KEY_ID)
            return id?.let { DeviceManager.findDeviceBySn(it) }!!
        }

    companion object {
        const val KEY_ID = "device_id"
    }

    private val footerView by lazy {
        View.inflate(requireContext(), LayoutResources.view_footer_device_paired, null).apply {
            findViewById<TextView>(ViewIds.removeBtn).apply {
                text = getString(StringResources.settings_remove_all_devices)
                // The branch depends on the label toggleEditMode last set. That label is the save
                // string exactly while the adapter is sortable.
                setOnClickListener {
                    // The footer button acts as "save" while in sort mode
                    if (text.toString() == getString(StringResources.button_action_save)) {
                        updateSort()
                    } else {
                        showDialogMessage(
                            getString(StringResources.remove_device_paired_devices),
                            getString(StringResources.dialog_action_ok),
                            { remove() })
                    }
                }
            }
        }
    }


    private val adapter by lazy {
        DeviceAdapter(mutableListOf()).apply {
            emptyView = EmptyView.create(requireContext(), DrawableIds.svg_ic_empty_data, getString(StringResources.list_empty_tip))
            addFooterView(footerView)
        }
    }

    private lateinit var itemTouchHelper: ItemTouchHelper


    override fun loadDatas() {
        // Copies pairedDevices into a fresh mutable list, or an empty one when it is null,
        // replacing whatever order the adapter was showing.
        deviceList = device.pairedDevices?.toMutableList() ?: mutableListOf()
        adapter.setNewData(deviceList)
    }

    private fun remove() {
        device.p2p.unbindAllCameras().observeOn(AndroidSchedulers.mainThread()).showLoadingHUD(requireContext()).subscribe({
            // On success the local paired list is cleared before the removed serial is published
            // and the activity finishes. On failure only a toast is shown.
            device.pairedDevices = null
            StoreViewModelHolder.removedDevice.value = device.sn
            activity?.finish()
        }, {
            toast(getString(StringResources.settings_tips9))
        }).addToComposite(mDisposables)
    }

    override fun initViews() {
        val callback = ItemDragAndSwipeCallback(adapter)
        // Must exist before the first toggleEditMode, because enabling sort mode hands it to the
        // adapter.
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(binding.listRv)

        binding.navigationBar.btnRight.setImageResource(DrawableIds.svg_ic_dashboard_sort_white)
        adaptShareMode()
    }

    override fun initListeners() {
        adapter.setOnItemDragListener(DragStateListener())
        binding.navigationBar.btnRight.setOnClickListener {
            toggleEditMode()
        }
    }



    private fun toggleEditMode() {
        // Flipped first because the branch below and adaptShareMode both read the new value.
        adapter.sortable = !adapter.sortable

        footerView.findViewById<TextView>(ViewIds.removeBtn).apply {
            if (adapter.sortable) {
                text = getString(StringResources.button_action_save)
                setTextColor(Color.parseColor("#47BFC4"))
                binding.navigationBar.btnRight.setColorFilter(Color.parseColor("#70BEC2"))
                adapter.enableDragItem(itemTouchHelper)
            } else {
                text = getString(StringResources.settings_remove_all_devices)
                setTextColor(Color.parseColor("#CD1D15"))
                binding.navigationBar.btnRight.clearColorFilter()
                adapter.disableDragItem()
            }
        }

        adaptShareMode()
        // Reloading from device.pairedDevices means leaving sort mode without saving restores the
        // stored order. After a save, it shows the list updateSort just stored.
        loadDatas()
    }

    private fun adaptShareMode() {
        // Owned devices never have the footer hidden here. For other devices it shows only in sort
        // mode, so they can save a new order but never see remove-all.
        if (!device.isOwned) {
            footerView.visibility = if (adapter.sortable) View.VISIBLE else View.GONE
        }
    }

    private fun updateSort() {
        // Takes the adapter's current order; rows with serials A then B become the JSON array
        // ["A","B"].
        val binds = adapter.data.map { it.sn }
        DeviceApi.updatePairedDeviceOrder(
            device.sn,
            GsonUtils.toJson(binds)
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .collectError()
            .subscribe({
                StoreViewModelHolder.deviceListChanged.value = Unit
                // Stored before toggleEditMode because leaving sort mode reloads the list from
                // device.pairedDevices.
                device.pairedDevices = deviceList
                toggleEditMode()
            }, {
                showErrorToast(context, it)
            }).addToComposite(mDisposables)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held. Any later binding access
        // throws until onCreateView runs again.
        _binding = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentPairedDevicesBinding.inflate(inflater, container, false)
        return binding.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.paired_devices_title))
        binding.listRv.layoutManager = LinearLayoutManager(context)
        // The lazy adapter attaches its empty view and footer only once, on first use.
        binding.listRv.adapter = this.adapter
    }

}
