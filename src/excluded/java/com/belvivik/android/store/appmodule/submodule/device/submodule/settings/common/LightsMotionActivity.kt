/*
 * Shows and changes two bulb-mode switches (motion and human) and a timer value for the device
 * whose serial arrives in the launching intent. The switches start from cached device info, and
 * then loadData fetches fresh info over p2p and redraws them. Each user flip of a switch sends one
 * request to the device. The switch text " " is a one-shot marker that makes the next
 * checked-change callback skip the request, so flips made by the code itself are not sent back.
 * Subscriptions are bound to the lifecycle and collected in mDisposables.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.handleDeviceError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import databinding.ActivityLightsMotionBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import lifecycle.bindLifecycle
import mapper.toBulbMode
import repository.DeviceRepository
import rx.addTo

class LightsMotionActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra key for the device serial; the same key is used to pass the serial on to
         * the timer screen.
         */
        const val DEVICE_ID = "device_id"
        /**
         * Request code that onActivityResult matches to recognise the timer screen's result.
         */
        const val TIME_REQUEST = 100
    }

    private var binding: ActivityLightsMotionBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLightsMotionBinding.inflate(layoutInflater).also {
            setContentView(it.root, true)
        }
    }

    /**
     * Looks the device up in the repository on every call, so each caller sees the current entry;
     * returns null when the extra is missing or no device matches.
     */
    private fun getDevice(): Device? {
        return intent?.getStringExtra(DEVICE_ID)?.let { DeviceRepository.getDeviceById(it) }
    }

    override fun initListener() {
        binding?.motionSwitch?.setOnCheckedChangeListener { view, _ ->
            toggleMotion(view as SwitchCompat)
        }
        binding?.humanSwitch?.setOnCheckedChangeListener { view, _ ->
            toggleHuman(view as SwitchCompat)
        }
        // Opens the timer screen for a result and forwards the device serial under the same key.
        binding?.timeRow?.setOnClickListener {
            startActivityForResult(
                Intent(
                    this,
                    LightsTimeActivity::class.java
                ).putExtra(DEVICE_ID, getDevice()?.sn), TIME_REQUEST
            )
        }
        binding?.navigationBar?.backButton?.setOnClickListener {
            finish()
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.navigation_bar_tv_title).text =
            getString(R.string.lights_rules_motion_based_title)
        // Shows the cached state at once, before the fetch in loadData completes.
        updateView(getDevice()?.info)
    }

    override fun loadData() {
        getDevice()?.p2p?.fetchInfo()?.observeOn(AndroidSchedulers.mainThread())?.bindLifecycle(this)
            ?.subscribe({
                // A flip made by this load is marked with " " so the toggles do not send it back
                binding?.motionSwitch?.run { if (isChecked != (it.motionBulbMode == 1)) text = " " }
                binding?.humanSwitch?.run { if (isChecked != (it.humanBulbMode == 1)) text = " " }
                updateView(it)
            }, {
                // If handleDeviceError returns false, the error was not handled there, so a
                // generic P2P error dialog is shown, and closing it ends the screen.
                if (!handleDeviceError(this, it, getDevice()?.type, getDevice()?.sn) {
                        finish()
                    })
                    showP2PErrorDialog(this) { finish() }
            })?.addTo(mDisposables)
    }

    private fun toggleMotion(view: SwitchCompat) {
        // A marked flip was made by the code: clear the marker and return without a request, so
        // only the user's own flips reach the device.
        if (view.text == " ") {
            view.text = ""
            return
        }
        getDevice()?.p2p?.setMotionBulb(view.isChecked.toBulbMode())?.observeOn(AndroidSchedulers.mainThread())
            ?.bindLifecycle(this)?.subscribe({
                // The cached mode changes only after the device accepts it, so a later updateView
                // shows the confirmed state.
                getDevice()?.info?.motionBulbMode = view.isChecked.toBulbMode()
            }, {
                handleDeviceError(this, it, this.getDevice()?.type, this.getDevice()?.sn) {
                    this.finish()
                }
                // Revert the switch after a failed request
                view.text = " "
                // The marker is already set, so this reverting flip calls toggleMotion again but
                // returns early. For example, on→off fails, the switch goes back to on, and no
                // second request is sent.
                view.isChecked = !view.isChecked
            })?.addTo(mDisposables)
    }

    /**
     * Same flow as toggleMotion, but for the human bulb mode.
     */
    private fun toggleHuman(view: SwitchCompat) {
        if (view.text == " ") {
            view.text = ""
            return
        }
        getDevice()?.p2p?.setHumanBulb(view.isChecked.toBulbMode())?.observeOn(AndroidSchedulers.mainThread())
            ?.bindLifecycle(this)?.subscribe({
                getDevice()?.info?.humanBulbMode = view.isChecked.toBulbMode()
            }, {
                handleDeviceError(this, it, this.getDevice()?.type, this.getDevice()?.sn) {
                    this.finish()
                }
                // Revert the switch after a failed request
                view.text = " "
                view.isChecked = !view.isChecked
            })?.addTo(mDisposables)
    }

    private fun updateView(deviceInfo: DeviceInfo?) {
        // Null info or any mode other than 1 shows the switch as off.
        binding?.motionSwitch?.isChecked = deviceInfo?.motionBulbMode == 1
        binding?.humanSwitch?.isChecked = deviceInfo?.humanBulbMode == 1
        // When the info or its timer is missing, 30 is passed as the format argument.
        binding?.timerText?.text = "".format(deviceInfo?.bulbTimer ?: 30)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, and null data gives a null action argument.
        if (requestCode == TIME_REQUEST) {
            // The chosen timer comes back as the result intent's action
            binding?.timerText?.text = "".format(data?.action)
        }
    }
}
