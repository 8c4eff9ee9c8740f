/*
 * Shows the devices paired with one device, looked up from the fragment arguments, as a
 * reorderable list with a footer button. Tapping the sort button toggles the adapter's edit mode.
 * Edit mode enables dragging and relabels the footer button from remove-all to save. The footer
 * click handler reads that label to decide between saving the new order through the shared view
 * model and unpairing everything. Unpairing everything clears the local pairing, unbinds the
 * device and closes the activity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0210

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.f_2
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.TitleUtils
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.widget.EmptyView
import fd.R
import fe.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import pd.FragmentPairedDevicesBinding
import qd.withProgress
import wd.DeviceRepository

class PairedDevicesFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
    }

    private var _binding: FragmentPairedDevicesBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding: FragmentPairedDevicesBinding
        get() = _binding!!

    /**
     * Looked up again on every read; null when the argument is missing or the repository has no
     * match.
     */
    private val device: Device?
        get() = arguments?.getString(KEY_ID)?.let {
            DeviceRepository.findById(it)
        }

    /**
     * Assigned in loadDatas, and read again by updateSort's success callback.
     */
    private lateinit var deviceList: MutableList<Device>

    private lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * Inflated once per fragment instance, then reused by adaptShareMode and toggleEditMode to
     * restyle the same button.
     */
    private val footerView by lazy {
        View.inflate(
            requireContext(),
            R.layout.view_footer_device_settings,
            null
        ).apply {
            val removeBtn = findViewById<TextView>(R.id.removeBtn)
            removeBtn.text = getString(R.string.settings_remove_all_devices)
            removeBtn.setOnClickListener {
                // The label set by toggleEditMode is the only edit-mode signal here: the save
                // label means the list is being sorted, any other label means remove-all.
                if (removeBtn.text.toString() == getString(R.string.button_action_save)) {
                    updateSort()
                } else {
                    remove()
                }
            }
        }
    }

    /**
     * Lifts the row being dragged above its neighbours and drops it back to zero elevation when
     * the drag ends.
     */
    class DragElevationListener : OnItemDragListener {

        override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
            viewHolder?.let { it.itemView.translationZ = f_2.b(8f) }
        }

        override fun onItemDragMoving(
            source: RecyclerView.ViewHolder?,
            from: Int,
            target: RecyclerView.ViewHolder?,
            to: Int
        ) {
        }

        override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
            viewHolder?.let { it.itemView.translationZ = 0f }
        }

    }

    /**
     * The footer is added once, when the adapter is first created.
     */
    private val adapter: PairedDevicesAdapter by lazy {
        PairedDevicesAdapter(arrayListOf()).apply {
            emptyView = EmptyView.create(
                requireContext(),
                R.drawable.svg_ic_empty_data,
                getString(R.string.list_empty_tip)
            )
            addFooterView(footerView)
        }
    }

    private val viewModel: PairedDevicesViewModel by activityViewModels()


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
        TitleUtils.setTitle(this, getString(R.string.paired_devices_title))
        binding.rv.run {
            layoutManager = LinearLayoutManager(this@PairedDevicesFragment.context)
            adapter = this@PairedDevicesFragment.adapter
        }
    }

    override fun initViews() {
        val callback = ItemDragAndSwipeCallback(adapter)
        // Attached right away, but rows only become draggable after toggleEditMode calls
        // enableDragItem. This field must be set before the sort button is first tapped.
        itemTouchHelper = ItemTouchHelper(callback).apply {
            attachToRecyclerView(binding.rv)
        }

        binding.title.sortBtn.setImageResource(R.drawable.svg_ic_dashboard_sort_gray)

        adaptShareMode()
    }

    // For devices the user does not own, the footer is only shown while sorting
    private fun adaptShareMode() {
        // A null device counts as not owned. For owned devices the footer's visibility is left as
        // it is.
        if (!(device?.isOwned ?: false)) {
            footerView.visibility = if (adapter.isEditMode) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun initListeners() {
        adapter.setOnItemDragListener(DragElevationListener())

        binding.title.sortBtn.setOnClickListener {
            toggleEditMode()
        }
    }

    private fun remove() {
        val device = this.device ?: return
        // Work runs through unpairAll, results arrive on the main thread, and a progress indicator
        // is shown. The subscription is kept in mDisposables.
        var disposable = device.p2p.unpairAll()
            .observeOn(AndroidSchedulers.mainThread())
            .withProgress(requireContext())
            .subscribe(
                {
                    // On success the local pairing list is cleared and the serial is unbound
                    // before the screen closes.
                    device.pairedDevices = null
                    DeviceBoundStore.getStore().unbind(device.sn)

                    activity?.finish()
                },
                {
                    toast(getString(R.string.settings_tips9))
                }
            )
        disposable.addTo(mDisposables)
    }

    override fun loadDatas() {
        // toMutableList copies the stored pairings. With no device or no pairings, the list starts
        // empty and the empty view is shown.
        deviceList = device?.pairedDevices?.toMutableList() ?: arrayListOf()
        adapter.setNewData(deviceList)
    }

    private fun toggleEditMode() {
        adapter.isEditMode = !adapter.isEditMode

        val removeBtn = footerView.findViewById<TextView>(R.id.removeBtn)

        // Edit mode turns on dragging and the save label, while leaving it restores the remove-all
        // label and turns dragging off.
        if (adapter.isEditMode) {
            removeBtn.text = getString(R.string.button_action_save)
            removeBtn.setTextColor(Color.parseColor("#47BFC4"))
            binding.title.sortBtn.setColorFilter(Color.parseColor("#70BEC2"))
            adapter.enableDragItem(itemTouchHelper)
        } else {
            removeBtn.text = getString(R.string.settings_remove_all_devices)
            removeBtn.setTextColor(Color.parseColor("#CD1D15"))
            binding.title.sortBtn.clearColorFilter()
            adapter.disableDragItem()
        }

        // This runs after the flag flips, so for non-owned devices the footer appears on entering
        // sort mode and hides on leaving it.
        adaptShareMode()

        // Rebinds every row so the rows reflect the new edit mode.
        adapter.notifyDataSetChanged()
    }

    private fun updateSort() {
        showLoading()
        // The serials are taken in the adapter's current order, which already reflects any drags.
        val ids = adapter.data.map { it.sn }
        val id = device?.sn ?: ""

        // On success, loading is hidden and toggleEditMode leaves edit mode, which also restores
        // the remove-all label. deviceList is then stored as the device's pairings. On failure,
        // only loading is hidden and the error is shown, so the list stays in edit mode.
        viewModel.saveSortOrder(
            id,
            ids,
            actions = {
                hideLoading()

                toggleEditMode()

                device?.pairedDevices = deviceList
            },
            errorAction = {
                hideLoading()
                showError(context, it)
            }
        )
    }


}
