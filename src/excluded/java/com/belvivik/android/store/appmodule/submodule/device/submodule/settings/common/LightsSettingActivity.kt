/*
 * Shows and edits the light rules of a device, found by the id in the launching intent. Loading
 * checks the device's P2P connection, then fetches the current rules into modeBean and the rules
 * text, or closes the screen through a dialog when the device is disconnected or the check fails.
 * The mode button opens an action editor with modeBean, and its result returns through
 * onActivityResult, which saves or clears the rules by serial number and then refreshes local
 * state. The rules text also holds state: empty means rules exist, and this decides whether motion
 * settings need a confirmation first.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0910.DeviceSettingViewModel
import com.belvivik.android.store.appmodule.submodule.security.submodule.mode.NewEnabledActionsActivity
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.AllConditionBean
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.ConditionJson
import com.belvivik.android.store.other.util.handleDeviceError
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import databinding.LightsSettingBinding
import dialog.DialogHelper
import dialog.addTo
import res.IdRes
import res.StringRes
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository

class LightsSettingActivity : BaseActivity() {
    private var binding: LightsSettingBinding? = null
    private val viewModel: DeviceSettingViewModel by viewModels()
    /**
     * Starts as an empty, non-default-allow bean in initView and is rebuilt by updateRules after
     * every successful load, save or clear.
     */
    private var modeBean: AllConditionBean? = null
    private fun getDevice(): Device? {
        // Looks the device up again on each call, so callers see whatever the repository holds at
        // that moment; returns null when the extra is missing.
        intent?.getStringExtra(DEVICE_ID)?.let { deviceId ->
            return DeviceRepository.getDevice(deviceId)
        }
        return null
    }

    companion object {
        const val DEVICE_ID = "device_id"
        fun start(context: Context?, deviceId: String?) {
            context?.startActivity(
                Intent(
                    context,
                    LightsSettingActivity::class.java
                ).apply {
                    putExtra(DEVICE_ID, deviceId)
                })
        }
    }

    private fun updateMode(bean: AllConditionBean?) {
        if (bean == null) return
        // When serialization gives an empty string, a fixed default-allow JSON is sent in its
        // place.
        var json = ConditionJson.toJson(bean)
        if (json.isEmpty()) {
            json = "{\"default_allow\":true}"
        }
        showLoading()
        val condition = bean.condition
        val sn = getDevice()?.sn
        // An empty condition list clears the rules on the device instead of saving them, so the
        // JSON above is only sent in the else branch.
        if (condition.isNullOrEmpty()) {
            viewModel.clearRules(
                sn,
                success = {
                    updateRules(bean)
                    hideLoading()
                },
                error = {
                    showError(this@LightsSettingActivity, it)
                    hideLoading()
                }
            )
        } else {
            viewModel.saveRules(
                sn,
                json,
                success = {
                    updateRules(bean)
                    hideLoading()
                },
                error = {
                    showError(this@LightsSettingActivity, it)
                    hideLoading()
                }
            )
        }
    }

    private fun updateRules(bean: AllConditionBean?) {
        // An empty string here marks that rules exist; the motion listener reads this text to
        // choose its branch.
        binding?.rulesText?.text = if (bean?.condition.isNullOrEmpty()) {
            getString(StringRes.lights_rules_none)
        } else {
            ""
        }
        // Copies the conditions into a new bean, using an empty list when they are null, so
        // modeBean is never left holding a null list.
        modeBean = AllConditionBean(bean?.condition ?: arrayListOf(), bean?.defaultAllow)
    }

    override fun initListener() {
        binding?.motion?.setOnClickListener {
            // An empty text means mode rules are present, so the user must confirm before leaving
            // for motion settings.
            if (binding?.rulesText?.text.isNullOrEmpty()) {
                // Mode rules are set: confirm before opening motion settings
                DialogHelper.show(
                    this,
                    message = getString(StringRes.lights_rules_motion_dialog),
                    positive = getString(StringRes.dialog_action_continue),
                    negative = getString(StringRes.dialog_action_cancel),
                    onPositive = {
                        startActivity(
                            Intent(this, LightsMotionActivity::class.java).putExtra(
                                DEVICE_ID,
                                getDevice()?.sn
                            )
                        )
                    }
                )
            } else {
                startActivity(
                    Intent(this, LightsMotionActivity::class.java).putExtra(
                        DEVICE_ID,
                        getDevice()?.sn
                    )
                )
            }

        }
        binding?.mode?.setOnClickListener {
            // Passes the current modeBean; the edited result comes back through onActivityResult.
            NewEnabledActionsActivity.start(this, modeBean, 2)
        }
        binding?.navigationBar?.back?.setOnClickListener {
            finish()
        }
    }

    override fun initView() {
        findViewById<TextView>(IdRes.navigation_bar_tv_title).text =
            getString(StringRes.settings_lights)
        modeBean = AllConditionBean(arrayListOf(), false)
    }

    override fun loadData() {
        showLoading()
        getDevice()?.p2p?.connectionStatus()?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                // 0 means the device is not connected
                if (it == null || it != 0) {
                    // A null status, or any status other than 0, is treated as connected and the
                    // rules are loaded.
                    viewModel.loadLightsRules(
                        getDevice()?.sn,
                        success = { bean ->
                            updateRules(bean?.condition)
                            hideLoading()
                        },
                        error = {
                            showError(this@LightsSettingActivity, it)
                            hideLoading()
                        }
                    )
                } else {
                    showDialogMessage(getString(StringRes.lights_rules_not_connected)) {
                        finish()
                    }
                }
            }, {
                // handleDeviceError gets the first chance to handle the error; only when it
                // returns false is the generic P2P error dialog shown, and both paths finish the
                // screen.
                if (!handleDeviceError(
                        this,
                        it,
                        getDevice()?.type,
                        getDevice()?.sn
                    ) {
                        finish()
                    }
                ) {
                    showP2PErrorDialog(this) { finish() }
                }
            })?.addTo(mDisposables)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reads the bean without checking requestCode or resultCode, so any result that carries a
        // conditionBean triggers a save or clear on the device.
        data?.getParcelableExtra<AllConditionBean>("conditionBean")?.also { updateMode(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LightsSettingBinding.inflate(layoutInflater)
        setContentView(binding!!.root, true)
    }
}
