/*
 * Shows and edits the light settings of a lamp socket device chosen by the serial number in the
 * arguments. When the view is created, it checks the bulb connection over the device's p2p link,
 * then loads the device info and the server-side bulb rule into fields and redraws the screen from
 * them. Each tap either posts a new rule, turns motion and human bulb modes on while deleting the
 * rule, opens a time picker, or opens a sub-screen. Successful changes update the fields first and
 * then call updateUI, and every request shows a loading HUD and joins mDisposables.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import app.ui.binding.LampSocketBinding

import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import app.util.JsonConverter
import com.belvivik.android.store.widget.TimeSelectDialog
import com.belvivik.android.store.widget.showP2PConnectError

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.TimeZone

class LampSocketFragment : BaseFragment() {
    /**
     * Resolved on first use from the serial stored under KEY_ID; the !! throws if the argument is
     * absent or DeviceManager finds no device with that serial, so the fragment must be created
     * with KEY_ID.
     */
    private val device: Device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }!!
    }

    /**
     * Set only between onCreateView and onDestroyView; binding throws when read outside that
     * window.
     */
    private var _binding: LampSocketBinding? = null
    private val binding get() = _binding!!

    /**
     * Last device info read over p2p; while it is null, updateUI shows both mode icons hidden and
     * the timer as 30 s.
     */
    private var info: DeviceInfo? = null
    /**
     * Current schedule rule; null means the server returned no condition, which updateUI shows by
     * revealing the motion switch and its details.
     */
    private var rule: BulbRule? = null
    /**
     * Built on the first start or end tap and reused afterwards.
     */
    private var timeDialog: TimeSelectDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = LampSocketBinding.inflate(inflater, container!!, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.settings_lights))

        // Once updateUI has run, exactly one of lightControlSwitch, timeSw and motionSwitch is
        // visible, so a hidden switch means that option is inactive. Tapping this row while it is
        // inactive posts a one-condition rule with first flag false and values 0, 0, 23, 59;
        // tapping it while it is active calls openMHBasedRules.
        binding.lightControl.setOnClickListener {
            if (!binding.lightControlSwitch.isVisible) {
                updateBulbRule(
                    BulbRule(
                        mutableListOf(
                            BulbRuleCondition(false, 0, 0, 23, 59)
                        ), false
                    )
                )
            } else {
                openMHBasedRules(binding.lightControlSwitch)
            }
        }

        // Same pattern for the time row, except that the posted condition has its first flag true.
        binding.rulesVg.setOnClickListener {
            if (!binding.timeSw.isVisible) {
                updateBulbRule(
                    BulbRule(
                        mutableListOf(
                            BulbRuleCondition(true, 0, 0, 23, 59)
                        ), false
                    )
                )
            } else {
                openMHBasedRules(binding.timeSw)
            }
        }

        // Opens LightsTimeFragment for the same device, forwarding the serial under KEY_ID; the
        // back-stack entry lets the back action return here with the pop animations.
        binding.lightTimeControl.setOnClickListener {
            val bundle = bundleOf(KEY_ID to device.sn)
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    AnimationResIds.slide_right_in, AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in, AnimationResIds.slide_right_out
                )
                .replace(
                    ViewIds.content_frame,
                    LightsTimeFragment::class.java,
                    bundle,
                    LightsTimeFragment::class.java.simpleName
                )
                .setReorderingAllowed(true)
                .addToBackStack(LightsTimeFragment::class.java.simpleName)
                .commit()
        }

        // Same navigation as above, to LightsTypeFragment.
        binding.lightDetectionType.setOnClickListener {
            val bundle = bundleOf(KEY_ID to device.sn)
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    AnimationResIds.slide_right_in, AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in, AnimationResIds.slide_right_out
                )
                .replace(
                    ViewIds.content_frame,
                    LightsTypeFragment::class.java,
                    bundle,
                    LightsTypeFragment::class.java.simpleName
                )
                .setReorderingAllowed(true)
                .addToBackStack(LightsTypeFragment::class.java.simpleName)
                .commit()
        }

        // Edits the start of the current rule; rule must be non-null here or the !! throws.
        binding.timeStart.setOnClickListener {
            toggleTimeView(true, rule!!)
        }

        binding.timeEnd.setOnClickListener {
            toggleTimeView(false, rule!!)
        }

        // The branches are reversed compared with the rows above: a hidden motion switch turns the
        // motion and human modes on, and a visible one posts a rule whose condition has its first
        // flag true.
        binding.motionVg.setOnClickListener {
            if (!binding.motionSwitch.isVisible) {
                openMHBasedRules(binding.motionSwitch)
            } else {
                updateBulbRule(
                    BulbRule(
                        mutableListOf(
                            BulbRuleCondition(true, 0, 0, 23, 59)
                        ), false
                    )
                )
            }
        }

        // 第一步. 如果灯泡未连接, 提示未连接, 点击确认退出
        // 第二步. 否则获取灯泡信息和 condition, 并刷新 UI
        isLampSocketConnected()
    }

    /**
     * A state of 0 means the bulb is not connected, so a message is shown and the fragment leaves
     * on confirmation; any other value continues to getLightInfo, and a failed query also leaves
     * after a network error message.
     */
    private fun isLampSocketConnected() {
        device.p2p.getBulbConnectState().observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                if (it == 0) {
                    showDialogMessage(getString(StringResources.lights_rules_not_connected)) {
                        popBackStackIfAdded()
                    }
                } else {
                    getLightInfo()
                }
            }, {
                showDialogMessage(getString(StringResources.error_network)) {
                    popBackStackIfAdded()
                }
            })
            .addToComposite(mDisposables)
    }

    private fun getLightInfo() {
        // The rule is fetched only after the p2p info arrives, and both come back as one pair, so
        // info and rule are assigned together; missing data or condition in the reply yields a
        // null rule.
        device.p2p.getDeviceInfo().flatMap { info ->
            DeviceApi.getLightBulbRule(device.sn).checkError()
                .map { info to it.data?.condition }
        }
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                info = it.first
                rule = it.second
                updateUI()
            }, {
                // A failure of either read ends the screen after the connection error dialog.
                showP2PConnectError(requireContext(), it, device.type, device.connectParams) {
                    popBackStackIfAdded()
                }
            })
            .addToComposite(mDisposables)
    }

    /**
     * update UI according to [info] and [rule]
     */
    private fun updateUI() {
        // Each icon shows only when its mode equals 1; a null info hides both.
        binding.lightMotionIcon.isVisible = info?.motionBulbMode == 1

        binding.lightHumanIcon.isVisible = info?.humanBulbMode == 1

        // For example, a bulbTimer of 45 gives "45s", and a null info or timer gives "30s".
        binding.lightTimeSubtitle.text = String.format("%ds", info?.bulbTimer ?: 30)

        // The four flags below split on the rule state: a full-day rule shows only
        // lightControlSwitch, a partial rule shows timeSw and timeDetail, and no rule shows
        // motionSwitch and lightMotionDetail.
        binding.lightControlSwitch.isVisible = isLightOff()

        binding.timeSw.isVisible = !isLightOff() && rule != null

        binding.timeDetail.isVisible = !isLightOff() && rule != null

        binding.motionSwitch.isVisible = !isLightOff() && rule == null

        binding.lightMotionDetail.isVisible = !isLightOff() && rule == null

        // With no rule, the subtitles keep their previous text.
        rule?.let { rule ->
            val (startHour, startMinute) = rule.findLatestStart()
            // Zero-padded, so hour 7 and minute 5 give "07 : 05".
            binding.startSubtitle.text = String.format("%02d : %02d", startHour, startMinute)

            val (endHour, endMinute) = rule.findEarliestEnd()
            binding.endSubtitle.text = String.format("%02d : %02d", endHour, endMinute)
        }
    }

    /**
     * Off means a rule exists and its isFullDayRule holds; having no rule never counts as off.
     */
    private fun isLightOff(): Boolean {
        return rule != null && rule!!.isFullDayRule()
    }

    /**
     * Posts the rule as JSON with the default time-zone ID; the field and the UI change only after
     * the server accepts it, so a failure leaves the old rule on screen with an error toast.
     */
    private fun updateBulbRule(rule: BulbRule) {
        val conditionStr = JsonConverter.toJson(rule)
        // If serialization fails, it ends here with a toast and sends no request.
        if (conditionStr == null) {
            showToast(context, getString(StringResources.something_wrong))
            return
        }
        val timeZone = TimeZone.getDefault().id
        DeviceApi.createLightBulbRule(device.sn, timeZone, conditionStr)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .subscribe({
                this.rule = rule
                updateUI()
            }, {
                showErrorToast(context, it)
            })
            .addToComposite(mDisposables)
    }

    private fun toggleTimeView(isStartTime: Boolean, rule: BulbRule) {
        if (timeDialog == null) {
            // The callback uses its own isStartTime and bean arguments, because the dialog is
            // built once and its lambda keeps whatever it captured on the first call. A new start
            // keeps bean's earliest end, and a new end keeps its latest start; for example, start
            // 6:30 with end 22:00 posts ofTimeRange(6, 30, 22, 0).
            timeDialog = TimeSelectDialog(requireContext()) { isStartTime, bean, time ->
                updateBulbRule(
                    if (isStartTime) {
                        BulbRule.ofTimeRange(
                            time.first.toInt(), time.second.toInt(),
                            bean.findEarliestEnd().first, bean.findEarliestEnd().second
                        )
                    } else {
                        BulbRule.ofTimeRange(
                            bean.findLatestStart().first, bean.findLatestStart().second,
                            time.first.toInt(), time.second.toInt(),
                        )
                    }
                )
            }
        }
        timeDialog!!.show()
        // Presets the picker with the same values that updateUI prints: findLatestStart for the
        // start row and findEarliestEnd for the end row.
        val time = if (isStartTime) rule.findLatestStart() else rule.findEarliestEnd()
        timeDialog!!.setSelectTime(time.first, time.second, isStartTime, rule)
    }

    /**
     * Turns motion mode on, then human mode, then deletes the server rule; each step starts only
     * after the previous one emits.
     */
    private fun openMHBasedRules(switch: ImageView) {
        // turn on motion and human body bulb modes and clear the rule
        device.p2p
            .setMotionBulbMode(1)
            .flatMap { device.p2p.setHumanBulbMode(1) }
            .flatMap {
                DeviceApi.deleteLightBulbRule(device.sn).checkError()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .collectError()
            .subscribe({
                // info is updated locally instead of being read again; if info is null, only rule
                // changes.
                info?.motionBulbMode = 1
                info?.humanBulbMode = 1

                rule = null

                updateUI()
            }, {
                showErrorToast(context, it)
                // On failure the fields are unchanged, so this redraws from the last known state.
                updateUI()
            })
            .addToComposite(mDisposables)
    }

    companion object {
        const val TAG = "LampSocketFragment"

        /**
         * Argument key for the device serial, read by device and forwarded to both sub-screens.
         */
        const val KEY_ID = "device_id"
    }
}
