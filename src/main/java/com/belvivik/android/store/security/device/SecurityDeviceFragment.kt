/*
 * Shows the security devices in a list and opens the mode-change screen either for one tapped
 * device or, in edit mode, for all selected devices. onViewCreated builds the adapter, then wires
 * listeners to it, subscribes to securityModesChanged and starts the first load. Each load fetches
 * on the io scheduler and updates the adapter and empty view on the main thread. The isEditing
 * flag, set only through toEdit, decides whether a tap toggles selection or opens the screen
 * directly. The binding exists only between onCreateView and onDestroyView, so callbacks reach it
 * through safe calls.
 */
package com.belvivik.android.store.security.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionManager
import app.ui.binding.SecurityDeviceBinding
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.RoutineApi
import com.belvivik.android.store.security.SecurityFragment
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.GsonUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.showErrorToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SecurityDeviceFragment : BaseFragment() {

    private var binding: SecurityDeviceBinding? = null

    //列表适配器
    private var deviceTypeAdapter: SecurityDeviceAdapter? = null

    //是否是编辑模式
    private var isEditing = false

    companion object {
        const val TAG = "SecurityFragment"

    }

    /**
     * Must run after initView: before that deviceTypeAdapter is null, and the safe call would
     * silently skip registering the item click listener.
     */
    private fun initListener() {
        binding?.refreshLayout?.setOnRefreshListener {
            loadData()
        }
        deviceTypeAdapter?.setOnItemClickListener { _, _, position ->
            onItemClick(position)
        }
        binding?.apply {
            selectAllBtn.setOnClickListener {
                // Only supported devices end up selected; unsupported ones are set to false, which
                // also clears any earlier selection on them.
                deviceTypeAdapter?.data?.forEach { device -> device.isSelected = device.isSupported }
                deviceTypeAdapter?.notifyDataSetChanged()
            }
            changeModeBtn.setOnClickListener {
                val selectItemList = deviceTypeAdapter?.data?.filter { it.isSelected }
                // The screen receives the selected serial numbers as a JSON array, an empty mode
                // id and true for the supported flag, because every selected item is already
                // supported.
                if (!selectItemList.isNullOrEmpty()) {
                    ChangeModeActivity.start(
                        context,
                        GsonUtils.toJson(selectItemList.map { it.sn }),
                        "",
                        true
                    )
                    (parentFragment as SecurityFragment).edit()
                    // Leaving edit mode also clears every isSelected flag, so a selection does not
                    // carry over to the next edit session.
                    toEdit(false)
                }
            }
        }
    }

    private fun initView() {
        deviceTypeAdapter = SecurityDeviceAdapter(arrayListOf())
        binding?.rv?.layoutManager = LinearLayoutManager(context)
        binding?.rv?.adapter = deviceTypeAdapter
    }

    private fun loadData() {
        // Both the success and the error branch turn the spinner off, so it never stays on after a
        // finished request.
        binding?.refreshLayout?.isRefreshing = true
        addToComposite(
            RoutineApi.getSecurityDevices()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .extractData()
                .subscribe({ list ->
                    binding?.refreshLayout?.isRefreshing = false
                    // The new list replaces the old one entirely, and an empty result shows
                    // noDataLayout. On error the previous rows and empty-view state stay as they
                    // were.
                    deviceTypeAdapter?.setNewData(list)
                    binding?.noDataLayout?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                }, {
                    binding?.refreshLayout?.isRefreshing = false
                    LogUtils.e(it)
                    showErrorToast(context, it)
                }), mDisposables
        )
    }

    //监听item点击事件
    private fun onItemClick(position: Int) {
        // If the adapter returns no item for this position, the tap does nothing.
        val item = deviceTypeAdapter?.getItem(position) ?: return
        // Unsupported devices show the hint in both modes and can never be toggled into the
        // selection.
        if (isEditing) {
            if (item.isSupported){
                item.isSelected = !item.isSelected
                deviceTypeAdapter?.notifyItemChanged(position)
            }else{
                showNotSupportedHint(item.sn)
            }
        } else {
            if (item.isSupported){
                // The single serial is wrapped in a list so the screen gets the same JSON array
                // shape as in the multi-select path, along with the device's current modeId.
                ChangeModeActivity.start(
                    context,
                    GsonUtils.toJson(listOf(deviceTypeAdapter?.getItem(position)?.sn ?: "")),
                    item.modeId,
                    item.isSupported
                )
            }else{
                showNotSupportedHint(item.sn)
            }
        }
    }

    //点击暂不支持弹出弹窗
    private fun showNotSupportedHint(sn: String){
        // No dialog appears when DeviceManager has no device with this serial. Otherwise the text
        // depends only on whether the type is in the 410 series.
        val device = DeviceManager.findDeviceBySn(sn) ?: return
        val message = if (device.type.is410Series()) {
            getString(R.string.security_tips1)
        } else {
            getString(R.string.security_tips2)
        }
        DialogUtils.createDialog(
            requireContext(),
            message = message,
            positiveText = getString(R.string.dialog_action_ok),
            cancelable = false,
            cancelOnTouchOutside = false
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = SecurityDeviceBinding.inflate(inflater, container, false)
        // The binding was assigned on the previous line, so the non-null assertion holds here.
        return binding?.root!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, pending network results and observers reach a null binding and their safe
        // calls skip the UI updates.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        initListener()
        initDataObserve()
        loadData()
    }

    //切换编辑模式
    fun toEdit(isEditing: Boolean) {
        // Pull-to-refresh is disabled while editing, so a reload cannot replace the rows in the
        // middle of a selection.
        this.isEditing = isEditing
        binding?.apply {
            editMenuView.visibility = if (isEditing) View.VISIBLE else View.GONE
            refreshLayout.isEnabled = !isEditing
        }
        deviceTypeAdapter?.setEditMode(isEditing)
        // The payload makes every row rebind with the new edit mode. The rebind runs on the next
        // layout pass, after the flags below have been cleared, so no row shows a stale check.
        deviceTypeAdapter?.notifyItemRangeChanged(0, deviceTypeAdapter?.itemCount ?: 0, "")
        deviceTypeAdapter?.data?.forEach { it.isSelected = false }
        TransitionManager.beginDelayedTransition(binding?.root!!)
    }

    private fun initDataObserve() {
        val viewModel = StoreViewModelHolder.securityModesChanged
        viewModel.observe(viewLifecycleOwner, Observer {
            // Any change to securityModesChanged reloads the list; the observer ends with the view
            // lifecycle.
            loadData()
        })
    }
}
