/*
 * Lets the user pick a lights timer duration from a fixed list of four values and sends the choice
 * to the device over its p2p connection. initView fills the adapter, finds the device through the
 * KEY_ID intent extra and preselects the device's current bulbTimer. selectItem clears the first
 * selected row before marking the row whose value matches. save reads the marked row, pushes it
 * with setLightsTimer, and on success writes it back into the device info, returns result code 111
 * and closes.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.showError
import databinding.SensitivitySettingBinding
import dialog.DisposableUtils
import res.IdRes
import res.StringRes
import io.reactivex.android.schedulers.AndroidSchedulers
import rxutil.bindLifecycle
import rxutil.withProgress
import repository.DeviceRepository

class LightsTimeActivity : BaseActivity() {

    private val adapter by lazy { LightsTimeAdapter() }

    private var binding: SensitivitySettingBinding? = null

    private fun getDevice(): Device? {
        val id = intent?.getStringExtra(KEY_ID) ?: return null
        return DeviceRepository.findById(id)
    }

    private fun save() {
        // With no row selected, save closes the screen without sending anything.
        val on = adapter.data.find { it.selected }?.value
        if (on == null) {
            finish()
            return
        }

        val device = getDevice()
        // If the device or its p2p link is missing, save returns and the screen stays open.
        val p2p = device?.p2p ?: return

        // setLightsTimer may return null; the chain then subscribes nothing and disposable stays
        // null.
        val disposable = p2p
            .setLightsTimer(on)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.bindLifecycle(this)
            ?.withProgress()
            ?.subscribe({
                getDevice()?.info?.bulbTimer = on
                // The Intent(String) constructor sets the action, so a choice of 60 comes back
                // with the action "60".
                setResult(111, Intent(on.toString()))
                finish()
            }, { error ->
                showError(this, error)
            })

        if (disposable != null) {
            // Adds the subscription to mDisposables from BaseActivity.
            DisposableUtils.addTo(disposable, mDisposables)
        }
    }

    /**
     * Each changed row gets its own notifyItemChanged, so at most two rows are redrawn. A value
     * that is in no row leaves nothing selected.
     */
    private fun selectItem(value: Int) {
        var selectedIndex =
            adapter.data.indexOfFirst { it.selected }
        if (selectedIndex != -1) {
            adapter.data[selectedIndex].selected = false
            adapter.notifyItemChanged(selectedIndex)
        }

        selectedIndex = adapter.data.indexOfFirst { it.value == value }
        if (selectedIndex != -1) {
            adapter.data[selectedIndex].selected = true
            adapter.notifyItemChanged(selectedIndex)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SensitivitySettingBinding.inflate(layoutInflater)
        setContentView(binding!!.root, true)
    }

    override fun initView() {
        super.initView()

        findViewById<TextView>(IdRes.navigation_bar_tv_title).text =
            getString(StringRes.lights_time_title)

        binding?.recyclerView?.layoutManager = LinearLayoutManager(this)
        binding?.recyclerView?.adapter = adapter
        binding?.saveBtn?.setOnClickListener { save() }
        binding?.navigationBar?.backBtn?.setOnClickListener { finish() }

        adapter.setOnItemClickListener { _, _, position ->
            val model = adapter.getItem(position) ?: return@setOnItemClickListener
            selectItem(model.value)
        }

        adapter.setNewData(listOf(
            LightsTimeItem(15, "15s"),
            LightsTimeItem(30, "30s"),
            LightsTimeItem(60, "60s"),
            LightsTimeItem(90, "90s")
        ))

        val device = getDevice()
        val info = device?.info
        // A missing device, info or bulbTimer gives 30. A stored value outside the list, such as
        // 45, leaves no row selected.
        val currentTimer = info?.bulbTimer
            .takeIf { device != null && info != null }
            ?: 30

        selectItem(currentTimer)
    }

    companion object {
        /**
         * Intent extra name for the device id that getDevice reads.
         */
        const val KEY_ID = "device_id"
    }

}
