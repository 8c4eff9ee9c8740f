/*
 * Shows the devices paired to one device, found by the id stored in the arguments under KEY_ID, in
 * a list whose footer button either unbinds all of them or saves a new order. Tapping the header
 * icon toggles the adapter's edit mode, which turns on dragging through an ItemTouchHelper,
 * changes the footer text and colours and, for a device that is not owned, shows the footer.
 * Saving sends the rows' serial numbers in their current order to the activity-scoped
 * DeviceViewModel and leaves edit mode on success. Removing unbinds through the device's p2p
 * object, clears local pairing state and finishes the activity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0110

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
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.show
import com.belvivik.android.store.other.widget.EmptyView
import databinding.FragmentPairedDevicesBinding
import disposable.add
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import resources.DrawableRes
import resources.IdRes
import resources.LayoutRes
import resources.StringRes
import rx.withLoading

class PairedDevicesFragment : BaseFragment() {

    private var _binding: FragmentPairedDevicesBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, when _binding is null.
     */
    private val binding get() = _binding!!
    /**
     * Assigned in initViews and handed to the adapter by toggleEditMode, so edit mode must not be
     * toggled before initViews has run.
     */
    private lateinit var itemTouchHelper: ItemTouchHelper
    /**
     * The list given to the adapter in loadDatas; after a successful save it is written back as
     * the device's pairedDevices.
     */
    private lateinit var deviceList: MutableList<Device>

    private val footerView by lazy {
        val footerView = View.inflate(
                requireContext(),
                LayoutRes.view_footer_device_settings, null)
        val removeBtn = footerView.findViewById<TextView>(IdRes.removeBtn)
        removeBtn.text = getString(StringRes.settings_remove_all_devices)

        // In edit mode the same button saves the new order
        removeBtn.setOnClickListener {
            // The button label also serves as the mode flag: toggleEditMode sets it to the save
            // text in edit mode, so changing either string changes this branch.
            if (removeBtn.text.toString() == getString(StringRes.button_action_save)) {
                updateSort()
            } else {
                remove()
            }
        }
        footerView
    }

    private val adapter by lazy {
        PairedDevicesAdapter(arrayListOf()).apply {
            setEmptyView(
                    EmptyView.create(requireContext(),
                            DrawableRes.svg_ic_empty_data,
                            getString(StringRes.list_empty_tip))
            )
            addFooterView(footerView)
        }
    }

    private val viewModel: DeviceViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentPairedDevicesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolbarHelper.setTitle(this, getString(StringRes.paired_devices_title))
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
    }

    /**
     * Null when there are no arguments or no id under KEY_ID; otherwise it is the repository
     * lookup for that id, which callers treat as nullable.
     */
    private fun getDevice() = arguments?.getString(KEY_ID)?.let { DeviceRepository.find(it) }

    // When the device is not owned, the footer is only shown in edit mode
    private fun adaptShareMode() {
        // A device that cannot be found also counts as not owned, so its footer is hidden too
        // outside edit mode.
        if (getDevice()?.isOwned != true) {
            footerView.visibility = if (adapter.isEditMode) View.VISIBLE else View.GONE
        }
    }

    private fun remove() {
        val device = getDevice() ?: return
        // Local state is cleared only on success: pairedDevices is set to null, the serial is
        // removed from DeviceBoundStore and the screen closes. On error only a toast is shown.
        device.p2p.unbindAllB0110()
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(requireContext())
            .subscribe({
                           device.pairedDevices = null
                           DeviceBoundStore.instance.store().remove(device.sn)
                           activity?.finish()
                       }, {
                           toast(getString(StringRes.something_wrong))
                       }).add(mDisposables)
    }

    override fun initViews() {
        val moveListener = ItemDragAndSwipeCallback(adapter)
        itemTouchHelper = ItemTouchHelper(moveListener)
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)
        binding.header.rightSmallIv.setImageResource(DrawableRes.svg_ic_dashboard_sort_gray)
        // Sets the footer's first visibility from the adapter's current edit mode before any
        // toggle happens.
        adaptShareMode()
    }

    private fun toggleEditMode() {
        adapter.isEditMode = !adapter.isEditMode
        val removeBtn = footerView.findViewById<TextView>(IdRes.removeBtn)

        if (adapter.isEditMode) {
            removeBtn.text = getString(StringRes.button_action_save)
            removeBtn.setTextColor(Color.parseColor("#47BFC4"))
            binding.header.rightSmallIv.setColorFilter(Color.parseColor("#70BEC2"))
            adapter.enableDragItem(itemTouchHelper)
        } else {
            removeBtn.text = getString(StringRes.settings_remove_all_devices)
            removeBtn.setTextColor(Color.parseColor("#CD1D15"))
            binding.header.rightSmallIv.clearColorFilter()
            adapter.disableDragItem()
        }

        adaptShareMode()

        // A full refresh, so that every row is bound again after isEditMode changes.
        adapter.notifyDataSetChanged()

    }

    override fun initListeners() {
        adapter.setOnItemDragListener(DragListener())
        binding.header.rightSmallIv.setOnClickListener { toggleEditMode() }
    }

    override fun loadDatas() {
        // The adapter works on a mutable copy, not on the device's own list. With no device or no
        // pairs, the list starts empty and the empty view shows.
        deviceList = getDevice()?.pairedDevices
            ?.toMutableList() ?: arrayListOf()
        adapter.setNewData(deviceList)
    }

    private fun updateSort() {
        showLoading()
        // Serial numbers in the order left by dragging. For example, rows A, B, C dragged into C,
        // A, B send [C.sn, A.sn, B.sn].
        val data = adapter.data.map { it.sn }
        // On success, edit mode is left and the list is stored on the device. On failure the error
        // is shown and edit mode stays on, so the user can retry.
        viewModel.sortDevices(getDevice()?.sn ?: "", data, {
            hideLoading()
            toggleEditMode()
            getDevice()?.pairedDevices = deviceList
        }, {
                                  hideLoading()
                                  show(context, it)
                              })
    }

    companion object {
        const val KEY_ID = "device_id"
    }
}
