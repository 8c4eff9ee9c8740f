/*
 * Shows the paired devices of the device whose serial arrives under KEY_ID, and lets the user
 * reorder them or remove them all. The right navigation button toggles edit mode, which restyles
 * the footer button, turns dragging on or off and reloads the rows. In edit mode the footer button
 * saves the order through DeviceSettingsViewModel; otherwise it asks for confirmation and unbinds
 * all paired devices.
 */
package com.belvivik.android.store.devices.settings.y0110

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.settings.DeviceSettingsViewModel
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.EmptyView
import app.ui.binding.FragmentPairedDevicesBinding
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 已配对设备信息界面
 *
 */
class PairedDevicesFragment : BaseFragment() {
    companion object {
        const val KEY_ID = "device_id"
    }

    private var _binding: FragmentPairedDevicesBinding? = null
    private val binding
        get() = _binding!!

    private lateinit var itemTouchHelper: ItemTouchHelper
    private lateinit var deviceList: MutableList<Device>

    /**
     * Looked up again on every read, so it is null when there are no arguments, no KEY_ID or no
     * matching device.
     */
    private val device
        get() = arguments?.getString(KEY_ID)?.let {
            DeviceManager.findDeviceBySn(it)
        }

    private val footerView by lazy {
        val view = View.inflate(requireContext(), R.layout.view_footer_device_paired, null)
            .apply {
                findViewById<TextView>(R.id.removeBtn).also {
                    it.text = getString(R.string.settings_remove_all_devices)
                    // The action depends on the button's current text: the save label that
                    // toggleEditMode sets saves the order, and any other text asks before removing
                    // everything.
                    it.setOnClickListener { _ ->
                        if (it.text.toString() == getString(R.string.button_action_save)) {
                            updateSort()
                        } else {
                            val message = getString(R.string.remove_device_paired_devices)
                            val confirm: String = getString(R.string.dialog_action_ok)
                            showDialogMessage(message, confirm, {
                                remove()
                            })
                        }
                    }
                }
            }
        return@lazy view
    }

    /**
     * Created on first use with an empty list, an empty-state view and the footer; loadDatas
     * supplies the real rows later.
     */
    private val adapter by lazy {
        PairedDevicesAdapter(arrayListOf()).apply {
            emptyView = EmptyView.create(
                requireContext(),
                R.drawable.svg_ic_empty_data,
                getString(R.string.list_empty_tip)
            )
            addFooterView(footerView)
        }
    }

    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    /**
     * 解除配对
     */
    internal fun remove() {
        val device = this.device ?: return
        // On success the device's paired list is cleared, its serial is posted to the shared
        // holder and the activity closes; a failure only shows a toast.
        device.p2p.unbindAllB0110()
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                device.pairedDevices = null
                StoreViewModelHolder.instance.removedDevice.value = device.sn
                activity?.finish()
            }, {
                toast(getString(R.string.something_wrong))
            }).addToComposite(mDisposables)
    }

    /**
     * The nav button's handler: leaving edit mode this way reloads from pairedDevices, so a drag
     * order that was never saved is dropped.
     */
    private fun toggleEditMode() {
        adapter.editMode = !adapter.editMode
        footerView.findViewById<TextView>(R.id.removeBtn).also {
            if (adapter.editMode) {
                it.text = getString(R.string.button_action_save)
                it.setTextColor(Color.parseColor("#47BFC4"))
                binding.navigationBar.btnRight.setColorFilter(Color.parseColor("#70BEC2"))
                // itemTouchHelper is lateinit, so initViews must have run before edit mode is
                // first turned on.
                adapter.enableDragItem(itemTouchHelper)
            } else {
                it.text = getString(R.string.settings_remove_all_devices)
                it.setTextColor(Color.parseColor("#CD1D15"))
                binding.navigationBar.btnRight.clearColorFilter()
                adapter.disableDragItem()
            }
        }

        adaptShareMode()
        // Resetting the data rebinds every row, so the sort handles follow the new editMode.
        loadDatas()
    }

    private fun adaptShareMode() {
        // A device that isn't owned, or a missing device, shows the footer only in edit mode; for
        // owned devices the visibility is left unchanged.
        if (!(device?.isOwned == true)) {
            footerView.visibility = if (adapter.editMode) View.VISIBLE else View.GONE
        }
    }

    private fun updateSort() {
        showLoading()
        val data = adapter.data
        // Uses the adapter's current order; for example, dragging the third of rows a, b, c to the
        // top gives [c, a, b].
        val sortedSn: ArrayList<String> = data.mapTo(ArrayList(data.size)) { it.sn }

        // A missing device sends an empty serial. On failure the screen stays in edit mode and
        // shows an error toast.
        viewModel.updateDeviceSort(
            device?.sn ?: "",
            sortedSn,
            {
                hideLoading()
                device?.pairedDevices = deviceList
                // This also leaves edit mode and reloads from the pairedDevices value just set.
                toggleEditMode()
            },
            {
                hideLoading()
                showErrorToast(context, it)
            })
    }

    override fun initListeners() {
        adapter.setOnItemDragListener(PairedDevicesDragListener())
        binding.navigationBar.btnRight.setOnClickListener {
            toggleEditMode()
        }
    }

    override fun initViews() {
        // enableDragItem uses the helper built from this callback in edit mode.
        val callback = ItemDragAndSwipeCallback(adapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(binding.listRv)

        binding.navigationBar.btnRight.setImageResource(R.drawable.svg_ic_dashboard_sort_white)
        // Applies the footer rule once at start, while editMode is still false.
        adaptShareMode()
    }

    override fun loadDatas() {
        // toMutableList copies the device's list, so dragging rows never reorders pairedDevices
        // itself; a missing device or list gives an empty list.
        device?.pairedDevices?.toMutableList()?.let {
            deviceList = it
        } ?: apply {
            deviceList = mutableListOf()
        }

        adapter.setNewData(deviceList)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentPairedDevicesBinding.inflate(inflater, container, false)
        return binding.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, binding throws until onCreateView runs again.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(R.string.paired_devices_title))
        binding.listRv.layoutManager = LinearLayoutManager(context)
        binding.listRv.adapter = adapter
    }
}
