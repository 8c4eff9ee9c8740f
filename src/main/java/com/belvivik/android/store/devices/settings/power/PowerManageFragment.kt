/*
 * Shows a device's battery level and power statistics, along with a switch that turns a PIR delay
 * on or off. onCreateView inflates the binding, then sets up the views and listeners. It then asks
 * the activity-scoped view model to fetch power data for the serial number, and reads the current
 * PIR delay from the device whose sn matches. When the view model's list arrives, the last entry's
 * battery drives an animated fill bar, and the whole list is summed into four statistic rows for
 * the adapter. The isSwitchUpdating flag is shared by the switch listener and the code that sets
 * the switch, so that only user toggles send a delay request.
 */
package com.belvivik.android.store.devices.settings.power

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PowerManagerBinding
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.ColorResIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.PowerManagementInfo
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setClickableText
import com.belvivik.android.store.util.setViewWidth
import com.belvivik.android.store.util.withArguments
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.math.max
import androidx.core.view.doOnLayout

class PowerManageFragment : BaseFragment() {

    /**
     * Read lazily from the arguments; onCreateView forces it with !!, so the fragment must be
     * built through newInstance or otherwise given ARG_SN.
     */
    private val sn: String? by lazy { arguments?.getString(ARG_SN) }
    /**
     * getInt returns 0 when the key is missing but arguments exist; it is null only when there are
     * no arguments, and setupView then throws on !!.
     */
    private val kind: Int? by lazy { arguments?.getInt(ARG_KIND) }

    /**
     * Scoped to the activity, so the fetched list outlives this fragment's view and is shared with
     * other fragments of the same activity.
     */
    private val mViewModelPowerManage: PowerManageViewModel by activityViewModels()

    private lateinit var binding: PowerManagerBinding
    private var recyclerView: RecyclerView? = null
    private var adapter: PowerManageAdapter? = null
    /**
     * Raised around code that sets the switch, so the checked-change listener skips the delay
     * request.
     */
    private var isSwitchUpdating = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PowerManagerBinding.inflate(inflater, container, false)
        setupView()
        setupListener()
        // The observer is registered in setupListener before the fetch starts here, so the first
        // result is not missed.
        subscribe(sn!!)
        getPirDelayTime()
        return binding.root
    }

    override fun initViews() {
        setTitle(getString(StringResources.power_title))
    }

    private fun setupBattery(percent: Int) {
        // Levels outside 1..100, including 0, are ignored and leave the bar as it was.
        if (percent !in 1..100) return
        binding.batteryLayout.setBackgroundColor(getBatteryIVColor(percent, false))
        var startPercent = 0
        var finishWidth = 0
        // If the label is not a number, toInt throws and startPercent stays 0, so the animation
        // counts up from zero; finishWidth is computed first and is kept, e.g. card width 300 at
        // 45% gives 135.
        try {
            finishWidth = binding.batteryCard.width * percent / 100
            startPercent = binding.currentBatteryPer.text.toString().toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val startWidth = binding.batteryLayout.width

        // Animates the fill width and the percentage label from the current values to the new level
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 550
        animator.interpolator = DecelerateInterpolator(1.8f)
        animator.addUpdateListener {
            val rate = it.animatedValue as Float
            val fraction = 1f - rate
            // Linear blend on the decelerated progress, e.g. startWidth 0 and finishWidth 135 at
            // rate 0.5 give 67.5, cut to 67.
            val width = startWidth * fraction + finishWidth * rate
            setViewWidth(binding.batteryLayout, width.toInt())
            val animatedPercent = startPercent * fraction + percent * rate
            binding.currentBatteryPer.text = animatedPercent.toInt().toString()

            // The label turns white once the animated number reaches 65, so the colour can change
            // partway through the animation.
            val colorRes = if (animatedPercent < 65) ColorResIds.dark_full else ColorResIds.white_full
            val color = resources.getColor(colorRes)
            binding.currentBatteryPer.setTextColor(color)
            binding.currentBatteryTv.setTextColor(color)
        }
        animator.start()
    }

    /**
     * Inclusive bands: 0..20, 21..40, 41..70 and 71..100; negative values or values above 100 get
     * colorBatteryUn.
     */
    private fun getBatteryIVColor(batteryLevel: Int, isCount: Boolean = false): Int {
        var color: Int
        if (batteryLevel in 0..20) {
            color = ColorUtils.getColor(ColorResIds.colorBatteryRedNew)
        } else if (batteryLevel in 21..40) {
            color = ColorUtils.getColor(ColorResIds.colorBatteryRed)
        } else if (batteryLevel in 41..70) {
            color = ColorUtils.getColor(ColorResIds.colorBatteryYellow)
        } else if (batteryLevel in 71..100) {
            color = ColorUtils.getColor(ColorResIds.colorBatteryBlue)
        } else {
            color = ColorUtils.getColor(ColorResIds.colorBatteryUn)
        }
        return color
    }

    private fun showStatisticTotals(data: List<PowerManagementInfo>) {
        // Each total is summed over every entry in the list.
        val liveviewSum = data.sumOf { it.liveViewDuration }
        val humanDetectionSum = data.sumOf { it.humanDetection }
        val pirTriggerSum = data.sumOf { it.pirTrigger }
        // Triggers with no human detection, clamped at zero, e.g. 10 triggers and 7 detections
        // give 3, while 12 detections give 0.
        val filtered = max(0, pirTriggerSum - humanDetectionSum)
        // The order of this list is the order of the rows in the adapter.
        val list = listOf(
            PowerStatisticInfo(getString(StringResources.liveview_title), "$liveviewSum"),
            PowerStatisticInfo(
                getString(StringResources.power_manage_filtered_events),
                "$filtered"
            ),
            PowerStatisticInfo(
                getString(StringResources.power_manage_recorded_events),
                "$humanDetectionSum"
            ),
            PowerStatisticInfo(
                getString(StringResources.power_manage_total_events),
                "$pirTriggerSum"
            )
        )
        // The list always has four rows here, so the empty-view branch is not taken from this
        // caller.
        updateStatisticData(list)
    }

    private fun setupView() {
        recyclerView = binding.powerManageRecycler
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = PowerManageAdapter()
        recyclerView?.adapter = adapter

        // The loading view stays until the first setNewData replaces it.
        adapter?.setEmptyView(recyclerLoadingView())

        binding.powerSavingMessage.setClickableText(getString(StringResources.button_here), {
            // The system property, when set, overrides the default address.
            val url = System.getProperty("store.power.saving.url", "https://account.example/support/power_saving")
            WebViewActivity.start(context, url)
        })

        // When fromInt returns null the working-mode group stays visible.
        val type = DeviceType.fromInt(kind!!)
        if (type != null && type.is410Series()) {
            binding.workingModeGroup.isVisible = false
        }

    }

    private fun setupListener() {
        binding.detailBtn.setOnClickListener {
            // Detail opens only after the view model holds a non-empty list.
            val isDataEmpty = mViewModelPowerManage.powerManageData.value.isNullOrEmpty()
            val isSkip = isDataEmpty
            if (isSkip) return@setOnClickListener

            val fragment = PowerManageDetail.newInstance()
            FragmentNavigator.replaceFragment(
                parentFragmentManager,
                fragment,
                ViewIds.contentFrame
            )
        }
        mViewModelPowerManage.powerManageData.observe(viewLifecycleOwner) { data: List<PowerManagementInfo> ->
            binding.batteryCard.doOnLayout {
                if (data.isNotEmpty()) {
                    // The last entry is taken as the current battery level.
                    setupBattery((data.last() as PowerManagementInfo).battery)
                }
                if (data.isNotEmpty()) {
                    showStatisticTotals(data)
                }
            }
        }
        // This also fires when isChecked is set in code, so the code that sets it raises
        // isSwitchUpdating and no delay request is sent for it.
        binding.powerSavingSwitch.setOnCheckedChangeListener { _, _ ->
            if (!isSwitchUpdating) attemptUpdatePirDelay()
        }
        binding.helpIcon.setOnClickListener {
            showHelp()
        }
    }

    private fun showHelp() {
        context?.let {
            DialogUtils.createDialog(
                it,
                content = getString(StringResources.dialog_power_manager_help_message),
                positiveText = getString(StringResources.dialog_action_ok),
                positiveAction = {}
            )
        }
    }

    /**
     * Called after the change, so isChecked already holds the user's new choice.
     */
    private fun attemptUpdatePirDelay() {
        val isOpen = binding.powerSavingSwitch.isChecked
        // 2 while the switch is on, 0 turns the delay off
        val time = if (isOpen) 2 else 0
        val device =
            DeviceManager.devices.firstOrNull { device -> device.sn == sn } ?: return
        // If p2p is null, the chain stops and the switch is not reverted.
        device.p2p
            ?.setPIRDelayTime(time)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.showLoadingHUD(requireContext())
            ?.subscribe(
                {},
                {
                    ToastUtils.showLong(getString(StringResources.something_wrong))
                    // On error the switch flips back under the flag, so the revert does not send
                    // another request.
                    isSwitchUpdating = true
                    binding.powerSavingSwitch.isChecked = !binding.powerSavingSwitch.isChecked
                    isSwitchUpdating = false
                })?.addToComposite(mDisposables)
    }

    private fun attemptUpdateSwitch(isOpen: Boolean) {
        val switch = binding.powerSavingSwitch
        // Posted so it runs on the UI thread after pending work; the flag is set and cleared
        // inside the same runnable, so the listener sees it while the switch changes.
        binding.root.post {
            isSwitchUpdating = true
            switch.isChecked = isOpen
            isSwitchUpdating = false
        }
    }

    private fun getPirDelayTime() {
        val device = DeviceManager.devices.firstOrNull { device -> device.sn == sn }
        if (device != null) {
            // A null delay counts as 0, and any positive delay turns the switch on; errors are
            // ignored and the switch keeps its current state.
            device.p2p.getPIRDelayTime()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ delay ->
                    val isOpen = (delay ?: 0) > 0
                    attemptUpdateSwitch(isOpen)
                }, {}).addToComposite(mDisposables)

        }
    }

    private fun fetchPowerManageData(sn: String) {
        mViewModelPowerManage.fetchPowerManageData(sn, requireContext())
    }

    private fun finishSelf() {
        (this.activity as BaseActivity?)?.systemBackPressed()
    }

    private fun recyclerEmptyView() =
        View.inflate(context, LayoutResources.recycler_item_empty, null)

    private fun recyclerLoadingView() =
        View.inflate(context, LayoutResources.view_loading_data, null)

    private fun subscribe(sn: String) = fetchPowerManageData(sn)

    /**
     * An empty list swaps the loading view for the empty view.
     */
    private fun updateStatisticData(statisticList: List<PowerStatisticInfo>) {
        if (statisticList.isNotEmpty()) {
            adapter?.setNewData(statisticList)
        } else {
            adapter?.setEmptyView(recyclerEmptyView())
        }
    }

    companion object {
        const val TAG = "PowerManagerFragment"

        private const val ARG_SN = "sn"
        private const val ARG_KIND = "kind"
        /**
         * Stores sn and kind under the keys that the lazy properties read back.
         */
        fun newInstance(sn: String, kind: Int): PowerManageFragment {
            return PowerManageFragment().withArguments {
                putString(ARG_SN, sn)
                putInt(ARG_KIND, kind)
            } as PowerManageFragment
        }
    }
}
