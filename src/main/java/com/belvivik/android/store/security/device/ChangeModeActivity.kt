/*
 * Shows the user's security modes as a single-choice list for a set of devices passed in as a JSON
 * list, then either saves the chosen mode to all of those devices or resets them. loadData fetches
 * the modes through ChangeModeViewModel, fills ChangeModeAdapter and preselects the mode whose
 * uuid came in the intent. Taps go through selectMode, which changes each SecurityMode's
 * isSelected flag; saveMode later reads that flag back. A successful save or reset posts Unit to
 * StoreViewModelHolder's security-modes LiveData before finishing. This screen also observes that
 * LiveData to call loadData, so any emitter refreshes the list.
 */
package com.belvivik.android.store.security.device

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.security.mode.AddAndEditModeActivity
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.GsonUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.showErrorToast
import app.ui.binding.ChangeModeBinding

class ChangeModeActivity : BaseActivity() {

    /**
     * deviceIds, selectUuid and supported are set only from the launching intent in getIntentData.
     */
    private var deviceIds: List<String>? = null
    private var selectUuid: String? = null
    private var supported: Boolean? = null
    private var binding: ChangeModeBinding? = null

    private var adapter: ChangeModeAdapter? = null
    private val viewModel by viewModels<ChangeModeViewModel>()

    override fun getIntentData() {
        deviceIds = GsonUtils.parseList(intent.getStringExtra(DEVICE_LIST), String::class.java) as List<String>?
        selectUuid = intent.getStringExtra(MODE_UUID)
        // A missing extra reads as false, which sends a save with a selection into the
        // warning-dialog branch instead of saveMode.
        supported = intent.getBooleanExtra(SUPPORTED, false)
    }

    override fun initListener() {
        binding?.refreshLayout?.setOnRefreshListener { loadData() }

        // Because of the safe call, this listener attaches only if initView has already created
        // the adapter. Only the itemView child id is handled, so taps on moreIv do nothing here.
        adapter?.setOnItemChildClickListener { _, view, position ->
            if (view.id == ViewIds.itemView) selectMode(position)
        }

        binding?.saveBtn?.setOnClickListener {
            // Despite its name this holds the selected SecurityMode object, not a uuid; only
            // whether it is null is checked.
            val selectUuid = adapter?.data?.firstOrNull { it.isSelected }
            // When supported is false and a mode is chosen, nothing is saved: the dialog's OK only
            // finishes the screen. With no selection, saveMode runs and sends an empty uuid.
            if (supported == false && selectUuid != null) {
                // Only the first device id decides which tip text is shown; if no device matches
                // that serial, the tap does nothing.
                DeviceManager.findDeviceBySn(deviceIds?.get(0) ?: return@setOnClickListener)?.let {
                    val tips = if (it.type.is410Series()) {
                        getString(StringResources.security_tips1)
                    } else {
                        getString(StringResources.security_tips2)
                    }

                    DialogUtils.createDialog(
                        context = this,
                        content = tips,
                        positiveText = getString(StringResources.dialog_action_ok),
                        onPositive = { finish() },
                        cancelable = false,
                        canceledOnTouchOutside = false)
                }
            } else {
                saveMode()
            }
        }

        binding?.createModeBtn?.setOnClickListener {
            AddAndEditModeActivity.start(this, null)
        }

        // Reset asks for confirmation first and is skipped if deviceIds was never parsed.
        setActionListener {
            DialogUtils.createDialog(
                context = this,
                content = getString(StringResources.security_tips3),
                positiveText = getString(StringResources.dialog_action_yes),
                negativeText = getString(StringResources.dialog_action_cancel),
                onPositive = {
                    deviceIds?.let { toResetMode(it) }
                })
        }
    }

    override fun initView() {
        setTitle(getString(StringResources.security_change_mode))

        setActionText(getString(StringResources.security_reset_mode))
        binding?.headBar?.actionTitle?.setTextColor(Color.parseColor("#47BFC4"))

        adapter = ChangeModeAdapter(mutableListOf())
        binding?.listRv?.layoutManager = LinearLayoutManager(this)
        binding?.listRv?.adapter = adapter
    }

    override fun loadData() {
        // The spinner is turned off on both the success path and the error path below.
        binding?.refreshLayout?.isRefreshing = true
        viewModel.getUserModeList(
            onSuccess = { response ->
                adapter?.setNewData(response)
                if (response.isEmpty()) {
                    // An empty list hides the save button, so saveMode can't be reached from an
                    // empty screen.
                    binding?.noDataLayout?.visibility = View.VISIBLE
                    binding?.saveBtn?.visibility = View.GONE
                } else {
                    binding?.noDataLayout?.visibility = View.GONE
                    binding?.saveBtn?.visibility = View.VISIBLE
                }

                binding?.refreshLayout?.isRefreshing = false
                response.forEachIndexed { index, it ->
                    if (it.uuid == selectUuid) {
                        // Each match calls selectMode, which clears every other row, so if several
                        // rows share the uuid only the last one stays selected.
                        selectMode(index)
                    }
                }
            }, onError = {
                binding?.refreshLayout?.isRefreshing = false
                showErrorToast(this, it)
                LogUtils.e(it)
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ChangeModeBinding.inflate(layoutInflater)
        setContentView(binding!!.root, true)
    }

    override fun initDataObserve() {
        //初始化数据完成刷新页面
        StoreViewModelHolder.getSecurityModesChanged().observe(this) {
            // This runs after saveMode or toResetMode posts Unit, and also for any other emitter
            // of the same LiveData.
            loadData()
        }
    }

    private fun saveMode() {
        // With no selection, the uuid is an empty string and is sent to the view model as is.
        val selectUuid = adapter?.data?.firstOrNull { it.isSelected }?.uuid ?: ""
        showLoading()
        // deviceIds!! throws if the intent's device list was missing or failed to parse.
        viewModel.saveMode(deviceIds!!, selectUuid,
            onSuccess = {
                hideLoading()
                StoreViewModelHolder.getSecurityModesChanged().value = Unit
                finish()
            },
            onError = {
                showErrorToast(this, it)
                hideLoading()
            }
        )
    }

    // Single selection: other modes are cleared, tapping the same mode again toggles it
    private fun selectMode(position: Int) {
        adapter?.data?.forEachIndexed { index, mode ->
            if (index != position) {
                mode.isSelected = false
            }
        }
        // Example: with row 0 selected, tapping row 2 clears row 0 and flips row 2 to true;
        // tapping row 2 again flips it to false, leaving nothing selected.
        adapter?.getItem(position)?.let { it.isSelected = !it.isSelected }
        // A whole-list refresh is used because up to two rows change at once.
        adapter?.notifyDataSetChanged()
    }

    private fun toResetMode(deviceIds: List<String>) {
        showLoading()
        viewModel.resetMode(deviceIds,
            onSuccess = {
                hideLoading()
                adapter?.data?.filter { it.isSelected }?.forEach {
                    it.isSelected = false
                }
                adapter?.notifyDataSetChanged()
                StoreViewModelHolder.getSecurityModesChanged().value = Unit
                finish()
            },
            onError = {
                showErrorToast(this, it)
                hideLoading()
            }
        )
    }

    companion object {
        fun start(
            context: Context?,
            deviceList: String,
            uuid: String,
            supported: Boolean
        ) {
            // A null context starts nothing and raises no error.
            if (context != null) {
                Intent(context, ChangeModeActivity::class.java)
                    .putExtra(DEVICE_LIST, deviceList)
                    .putExtra(MODE_UUID, uuid)
                    .putExtra(SUPPORTED, supported)
                    .let { context.startActivity(it) }
            }
        }

        // 传入的设备ID列表（List<DeviceId>）
        const val DEVICE_LIST = "deviceList"
        /**
         * These keys are shared by start, which writes the extras, and getIntentData, which reads
         * them.
         */
        const val SUPPORTED = "supported"
        const val MODE_UUID = "mode_uuid"
    }
}
