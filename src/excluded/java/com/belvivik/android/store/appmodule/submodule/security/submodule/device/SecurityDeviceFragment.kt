/*
 * Shows the device list for the security screen and starts a mode change for one device or
 * several. Data comes from the activity-scoped SecurityViewModel. It loads when the view is
 * created, on pull-to-refresh and on each device-changed event, and fills the adapter and the
 * empty view. A tap either opens ChangeModeActivity for that device or, while editing, toggles its
 * selection. Confirm sends all selected serials at once and then tells the parent SecurityFragment
 * to leave edit mode. Unsupported devices show a hint dialog instead. toEdit is called from
 * outside and needs a live view, because it dereferences binding with !!.
 */
package com.belvivik.android.store.appmodule.submodule.security.submodule.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.c_2
import com.blankj.utilcode.util.p_2
import com.belvivik.android.store.R
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.security.ui.SecurityFragment
import com.belvivik.android.store.other.util.ConditionJson
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.StringResolver
import databinding.SecurityDeviceBinding
import dialog.DialogHelper
import repository.DeviceRepository

class SecurityDeviceFragment : BaseFragment() {

    companion object {
        const val TAG = "SecurityFragment"
    }

    private var binding: SecurityDeviceBinding? = null

    private var deviceTypeAdapter: SecurityDeviceAdapter? = null

    /**
     * Scoped to the activity, so other fragments of the same activity share this instance and it
     * outlives this fragment's view.
     */
    private val viewModel: SecurityViewModel by activityViewModels()

    /**
     * Chooses what a tap does in onItemClick. Only toEdit changes it.
     */
    private var isEditing = false

    private fun initListener() {
        binding?.swipeRefresh?.setOnRefreshListener { loadData() }
        deviceTypeAdapter?.setOnItemClickListener { _, _, position ->
            onItemClick(position)
        }
        binding?.selectAll?.setOnClickListener {
            // Every item gets assigned, so unsupported items end up unselected even if they were
            // selected before.
            deviceTypeAdapter?.data?.forEach { item ->
                item.isSelect = item.supported == true
            }
            deviceTypeAdapter?.notifyDataSetChanged()
        }
        binding?.confirm?.setOnClickListener {
            // Does nothing when the adapter is missing or nothing is selected. A null serial is
            // sent as an empty string.
            val selectedItems = deviceTypeAdapter?.data?.filter { it.isSelect } ?: return@setOnClickListener
            if (selectedItems.isEmpty()) return@setOnClickListener
            val sns = selectedItems.map { it.sn ?: "" }
            val conditions = ConditionJson.getJsonString(sns)
            ChangeModeActivity.start(context, conditions, "", true)
            // The cast throws if this fragment is not hosted by a SecurityFragment. The parent is
            // told to end editing after the activity is launched.
            val securityFragment = parentFragment as SecurityFragment
            securityFragment.edit()
            toEdit(false)
        }
    }

    private fun initView() {
        deviceTypeAdapter = SecurityDeviceAdapter(ArrayList())
        binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        binding?.recyclerView?.adapter = deviceTypeAdapter
    }

    private fun loadData() {
        // The spinner is turned off again in both the success and the failure callback.
        binding?.swipeRefresh?.isRefreshing = true
        viewModel.load({ list ->
            deviceTypeAdapter?.setNewData(list)
            if (list.isEmpty()) {
                binding?.emptyView?.visibility = View.VISIBLE
            } else {
                binding?.emptyView?.visibility = View.GONE
            }
            binding?.swipeRefresh?.isRefreshing = false
        }, { throwable ->
            binding?.swipeRefresh?.isRefreshing = false
            p_2.j(throwable)
            context?.let {
                Toast.makeText(it, throwable.localizedMessage ?: throwable.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun onItemClick(position: Int) {
        val item = deviceTypeAdapter?.getItem(position) ?: return
        if (isEditing) {
            if (item.supported == true) {
                item.isSelect = !item.isSelect
                deviceTypeAdapter?.notifyItemChanged(position)
            } else {
                showNotSupportedHint(item.sn ?: "")
            }
        } else {
            if (item.supported == true) {
                // Sends a one-element serial list in the same JSON format as the batch confirm.
                // Only here does the item's own modeUuid go along, while the batch path passes an
                // empty uuid and true.
                val sns = listOf(deviceTypeAdapter?.getItem(position)?.sn ?: "")
                val conditions = ConditionJson.getJsonString(sns)
                ChangeModeActivity.start(context, conditions, item.modeUuid ?: "", item.supported ?: false)
            } else {
                showNotSupportedHint(item.sn ?: "")
            }
        }
    }

    private fun showNotSupportedHint(sn: String) {
        // If no device matches the serial, no hint is shown.
        val deviceBean = DeviceRepository.findDeviceBySn(sn) ?: return
        val tips = if (deviceBean.type.is410Series()) {
            getString(R.string.security_tips1)
        } else {
            getString(R.string.security_tips2)
        }

        // Only the listed arguments are passed; the rest keep the dialog's defaults
        DialogHelper.show(
            requireContext(),
            content = tips,
            positiveText = StringResolver.resolve(R.string.dialog_action_ok),
            lightMode = false,
            showCancel = false
        )
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // binding is cleared in onDestroyView, so every other access uses ?. and becomes a no-op
        // once the view is gone.
        binding = SecurityDeviceBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
        // The observer is tied to viewLifecycleOwner, so it is removed with the view. Each event
        // triggers a full reload.
        initDataObserve()
        loadData()
    }

    fun toEdit(editing: Boolean) {
        isEditing = editing
        if (isEditing) {
            binding?.editBar?.visibility = View.VISIBLE
            // Pull-to-refresh is disabled only while editing and is enabled again when editing
            // ends.
            binding?.swipeRefresh?.isEnabled = false
        } else {
            binding?.editBar?.visibility = View.GONE
            binding?.swipeRefresh?.isEnabled = true
        }
        deviceTypeAdapter?.setEditMode(editing)
        deviceTypeAdapter?.notifyItemRangeChanged(0, deviceTypeAdapter?.itemCount ?: 0, "")
        // Selections are cleared on every switch, whether entering or leaving edit mode.
        deviceTypeAdapter?.data?.forEach { item ->
            item.isSelect = false
        }
        c_2.a(binding!!.root)
    }

    private fun initDataObserve() {
        DeviceBoundStore.Instance.deviceChangedEvent().observe(viewLifecycleOwner) { loadData() }
    }
}
