/*
 * Lets the user pick one security mode from a two-column grid and apply it to a set of devices, or
 * reset their mode. start() packs a JSON list of device ids, a preselected mode uuid and a support
 * flag into the intent, and getIntentData() unpacks them. loadData() fetches the modes through
 * ChangeModeViewModel and preselects the one matching the passed uuid. Which mode is chosen lives
 * only in the isSelect flags of the adapter's beans. A successful save or reset posts to
 * DeviceBoundStore.events() and closes the screen, and this activity also reloads whenever that
 * event fires.
 */
package com.belvivik.android.store.appmodule.submodule.security.submodule.device

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.p_2
import com.belvivik.android.store.appmodule.submodule.security.submodule.mode.AddAndEditModeActivity
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.other.util.ConditionJson
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.StringResolver
import com.belvivik.android.store.other.util.showError
import databinding.ActivityChangeModeBinding
import dialog.DialogHelper
import repository.DeviceRepository
import res.IdRes
import res.StringRes

class ChangeModeActivity : BaseActivity() {
    companion object {
        const val DIVICE_LIST = "diviceList"
        const val MODE_UUID = "mode_uuid"
        const val SUPPORTED = "supported"

        fun start(
            context: Context?,
            diviceList: String,
            uuid: String,
            supported: Boolean
        ) {

            context?.startActivity(
                Intent(context, ChangeModeActivity::class.java)
                    .putExtra(DIVICE_LIST, diviceList)
                    .putExtra(MODE_UUID, uuid)
                    .putExtra(SUPPORTED, supported)
            )
        }
    }

    private val viewModel by viewModels<ChangeModeViewModel>()

    private var adapter: ChangeModeAdapter? = null

    private var selectUuid: String? = null
    private var supported: Boolean? = null
    var deviceIds: List<String>? = null

    /**
     * Sends the uuid of the first selected bean, or an empty string when nothing is selected.
     * deviceIds!! relies on getIntentData() having parsed a non-null list. On failure the loading
     * state is cleared and the screen stays open.
     */
    private fun saveMode() {

        val uuid = adapter?.data?.firstOrNull {
            it.isSelect
        }?.uuid ?: ""

        showLoading()
        viewModel.save(
            deviceIds!!,
            uuid,
            {
                hideLoading()
                DeviceBoundStore.events().post(Unit)
                finish()
            },
            {
                showError(this, it)
                hideLoading()
            }
        )
    }

    /**
     * Clears every other bean and then flips the tapped one, so at most one mode is selected and
     * tapping it again deselects it. Example: if item 1 is selected and item 2 is tapped, item 1
     * is cleared and item 2 is set; a second tap on 2 leaves nothing selected.
     */
    private fun selectMode(position: Int) {
        adapter?.data?.forEachIndexed { index, bean ->
            if (index != position) {
                bean.isSelect = false
            }
        }

        adapter?.getItem(position)?.let {
            it.isSelect = !it.isSelect
        }
        adapter?.notifyDataSetChanged()
    }

    fun toResetMode(deviceIds: List<String>) {
        showLoading()
        viewModel.reset(
            deviceIds,
            {
                hideLoading()
                // Drops the local selection before the event is posted and the screen closes.
                adapter?.data?.filter { it.isSelect }?.forEach { it.isSelect = false }
                adapter?.notifyDataSetChanged()

                DeviceBoundStore.events().post(Unit)


                finish()
            },
            {
                showError(this, it)
                hideLoading()
            }
        )
    }

    private var binding: ActivityChangeModeBinding? = null

    override fun getIntentData() {
        deviceIds = ConditionJson.fromJsonList(intent.getStringExtra(DIVICE_LIST), String::class.java)
        selectUuid = intent.getStringExtra(MODE_UUID)
        // A missing extra reads as false, which sends the confirm button into the unsupported
        // branch.
        supported = intent.getBooleanExtra(SUPPORTED, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChangeModeBinding.inflate(layoutInflater)
        setContentView(binding!!.root, true)
    }

    override fun initListener() {
        binding?.refreshLayout?.setOnRefreshListener { loadData() }

        // Only attaches if initView() has already created the adapter.
        adapter?.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                IdRes.itemView -> selectMode(position)
                IdRes.moreIv -> DeviceModeDesActivity.launch(
                    this,
                    adapter?.getItem(position)!!
                )
            }
        }

        binding?.confirmBtn?.setOnClickListener {
            val securityBean = adapter?.data?.firstOrNull { it.isSelect }
            // Devices without mode support only get a hint instead of saving
            if ((supported == false)) {
                // Only an unsupported device with a mode selected gets the hint, chosen by the
                // type of the first device id. Clicking OK closes the screen without saving. If
                // that device is not found, nothing is shown, but saving is still skipped. With no
                // mode selected, the code falls through to saveMode() with an empty uuid.
                if (securityBean != null) {
                    deviceIds?.get(0)?.let {
                        val ds = DeviceRepository.findDevice(it)
                        if (ds != null) {
                            val string: String = if (ds.type.is410Series()) {
                                getString(StringRes.security_tips1)
                            } else {
                                getString(StringRes.security_tips2)
                            }
                            DialogHelper.show(
                                this,
                                message = string,
                                positiveMessage = StringResolver.resolve(StringRes.dialog_action_ok),
                                positiveClick = {
                                    finish()
                                },
                                cancelable = false,
                                cancelOnTouchOutside = false
                            )
                        }
                    }
                    return@setOnClickListener
                }
            }
            saveMode()
        }
        binding?.addModeBtn?.setOnClickListener {
            AddAndEditModeActivity.start(this,null)
        }

        // The title action, labelled "reset mode" in initView(), asks for confirmation before
        // resetting all passed devices.
        setActionListener {
            DialogHelper.show(
                context = this,
                message = getString(StringRes.security_tips3),
                positiveMessage = getString(StringRes.dialog_action_yes),
                negativeMessage = getString(StringRes.dialog_action_cancel),
                positiveClick = { deviceIds?.let { ids -> toResetMode(ids) } }
            )
        }
    }

    override fun initView() {
        setTitle(getString(StringRes.security_change_mode))
        val string = getString(StringRes.security_reset_mode)
        setActionText(string)

        binding?.titleLayout?.actionTv?.setTextColor(Color.parseColor("#47BFC4"))
        adapter = ChangeModeAdapter(arrayListOf())
        binding?.recyclerView?.layoutManager = GridLayoutManager(this, 2)
        binding?.recyclerView?.adapter = adapter
    }

    override fun loadData() {
        binding?.refreshLayout?.isRefreshing = true
        viewModel.load(
            {
                // The new data replaces any previous beans, so a reload discards the user's
                // current selection.
                adapter?.setNewData(it)
                if (it.isEmpty()) {
                    binding?.emptyLayout?.visibility = View.VISIBLE
                    binding?.confirmBtn?.visibility = View.GONE
                } else {
                    binding?.emptyLayout?.visibility = View.GONE
                    binding?.confirmBtn?.visibility = View.VISIBLE
                }
                binding?.refreshLayout?.isRefreshing = false
                // Reapplies the preselected uuid through selectMode(), which toggles. The match
                // therefore ends up selected only if it arrived with isSelect false.
                it.forEachIndexed { index, bean ->
                    if (bean.uuid == selectUuid) {
                        selectMode(index)
                    }
                }
            },
            {
                binding?.refreshLayout?.isRefreshing = false
                showError(this, it)
                p_2.j(it)
            }
        )
    }

    override fun initDataObserve() {
        // Any save or reset posted to this store, including one from another screen, triggers a
        // fresh load.
        DeviceBoundStore.events().observe(this) {
            loadData()
        }
    }
}
