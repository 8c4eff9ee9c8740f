/*
 * Shows a device's power statistics and battery level, plus a power-saving switch that reads and
 * writes the device's PIR delay through its p2p channel. On creation the fragment builds its views
 * and listeners, asks the presenter to load data, and separately fetches the current PIR delay.
 * The presenter fills the activity-scoped view model. The list observer then animates the battery
 * bar and turns the summed list values into four statistic rows for the adapter. The switch shares
 * the isSwitchUpdating flag with every programmatic change, so only user taps send a write, and a
 * failed write flips the switch back. Rx subscriptions are added to the base class's disposables.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.power

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.appmodule.ui.activity.AdvancedWebViewActivity
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.base.BaseMVPFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.PowerManagementInfo
import com.belvivik.android.wuuklib.util.setClickable
import com.belvivik.android.wuuklib.util.setWidth
import com.belvivik.android.wuuklib.util.waitForHeight
import databinding.FragmentPowerManageBinding
import helper.ColorResolver
import helper.DialogHelper
import helper.DisposableUtils
import helper.FragmentNavigator
import helper.FragmentNavigator2
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.math.max
import repository.DeviceRepository
import resources.ColorRes
import resources.IdRes
import resources.StringRes

class PowerManageFragment : BaseMVPFragment<PowerManagePresenterContract>(), PowerManageView {

    private lateinit var binding: FragmentPowerManageBinding

    private var adapter: PowerManageAdapter? = null

    private var recyclerView: RecyclerView? = null

    /**
     * Read lazily from the arguments that newInstance sets; it is null only when the fragment has
     * no arguments or no "sn" entry.
     */
    private val sn: String? by lazy { arguments?.getString("sn") }

    /**
     * getInt returns 0 for a missing key, so this is null only when the arguments bundle itself is
     * null.
     */
    private val kind: Int? by lazy { arguments?.getInt("kind") }

    /**
     * Scoped to the host activity, so its data outlives this fragment's view.
     */
    private val mViewModelPowerManage: PowerManageViewModel by activityViewModels()

    /**
     * Set around every programmatic switch change so the change listener ignores it and sends no
     * write.
     */
    private var isSwitchUpdating = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding must be assigned before setupView and setupListener run, because both read
        // it.
        binding = FragmentPowerManageBinding.inflate(inflater, container, false)
        setupView()
        setupListener()
        presenter.loadData()
        getPirDelayTime()
        return binding.root
    }

    override fun setupListener() {
        binding.detailLayout.setOnClickListener {
            // The detail screen opens only after the list has loaded and holds at least one entry.
            val list = mViewModelPowerManage.getPowerInfoList().value ?: return@setOnClickListener
            if (list.isEmpty()) return@setOnClickListener
            FragmentNavigator.show(parentFragmentManager, PowerManageDetail.newInstance(), IdRes.contentFrame)
        }
        mViewModelPowerManage.getPowerInfoList().observe(viewLifecycleOwner, Observer {
            // Make sure to update the battery when the view size is found
            binding.batteryLayout.waitForHeight {
                if (it.isNotEmpty()) {
                    // Only the first entry supplies the battery level; the statistics are summed
                    // over every entry.
                    setupBattery(it.first().battery)
                    getSumNumber(it)
                }
            }
        })

        // This fires for user taps and for code that sets isChecked; the flag filters out the
        // second case.
        binding.powerSavingSwitch.setOnCheckedChangeListener { _, _ ->
            if (!isSwitchUpdating) attemptUpdatePirDelay()
        }

        binding.helpButton.setOnClickListener {
            showHelp()
        }
    }

    override fun setupView() {
        recyclerView = binding.statisticRecyclerView
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = PowerManageAdapter()
        recyclerView?.adapter = adapter
        adapter?.setEmptyView(recyclerLoadingView())
        binding.powerSavingMessage.setClickable(getString(StringRes.button_here), {
            AdvancedWebViewActivity.start(context, "https://account.vendor.example/support/power_saving")
        })

        kind.let {
            // The power-saving section is hidden for 410-series types; if fromInt returns null,
            // the section stays visible.
            DeviceType.fromInt(it!!)?.apply {
                if (this.is410Series()) {
                    binding.powerSavingLayout.visibility = View.GONE
                }
            }
        }

    }

    override fun initPresenter(): PowerManagePresenterContract {
        // A missing serial becomes an empty string for the presenter.
        return PowerManagePresenter(this, sn ?: "")
    }

    override fun finishSelf() {
        (activity as? BaseActivity)?.systemBackPressed()
    }

    override fun getPowerViewModel(): PowerManageViewModel {
        return mViewModelPowerManage
    }

    override fun initViews() {
        setTitle(getString(StringRes.power_title))
    }

    private fun attemptUpdatePirDelay() {
        setLoading(true)
        // Checked maps to a delay of 2 and unchecked to 0; getPirDelayTime treats any positive
        // delay as checked.
        val interval = if (binding.powerSavingSwitch.isChecked) 2 else 0
        // The device is matched by serial. If no device matches or it has no p2p channel, no
        // request is sent.
        val p2p = DeviceRepository.getDeviceList().find { it.sn == sn }?.p2p
        val single = p2p?.setPirDelay(interval)
        single?.also {
            val disposable = single.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setLoading(false)
                }, {
                    setLoading(false)
                    ToastUtils.s(getString(StringRes.something_wrong))
                    // The flag is held while reverting, so the revert does not trigger another
                    // write.
                    isSwitchUpdating = true
                    binding.powerSavingSwitch.isChecked = !binding.powerSavingSwitch.isChecked
                    isSwitchUpdating = false
                })
            disposable?.run { DisposableUtils.addTo(disposable, getMDisposables()) }
        }
    }

    private fun getPirDelayTime() {
        val p2p = DeviceRepository.getDeviceList().find { it.sn == sn }?.p2p
        p2p?.also {
            val disposable = p2p.getPirDelay()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ delay ->
                    attemptUpdateSwitch((delay ?: 0) > 0)
                }, {
                })
            DisposableUtils.addTo(disposable, getMDisposables())
        }
    }

    private fun attemptUpdateSwitch(isChecked: Boolean) {
        val switch = binding.powerSavingSwitch
        // The flag and the check are set inside the same posted runnable, so the listener sees the
        // flag at the moment the change fires.
        binding.root.post {
            isSwitchUpdating = true
            switch.isChecked = isChecked
            isSwitchUpdating = false
        }
    }

    private fun getSumNumber(data: List<PowerManagementInfo>) {

        val totalLiveViewTime = data.sumOf { it.liveViewDuration }
        val totalFilteredEvents = data.sumOf { it.humanDetection }
        val totalEvents = data.sumOf { it.pirTrigger }
        // Example: pirTrigger totals 10 and humanDetection totals 3, giving 7. The max clamps the
        // result to 0 when the human count exceeds the trigger count.
        val recordedEvents = max(0, totalEvents - totalFilteredEvents)

        // The rows come in a fixed order: live view time, then the two derived counts, then the
        // total.
        val list = arrayOf(
            PowerStatistic(
                getString(StringRes.liveview_title),
                totalLiveViewTime.toString()
            ),
            PowerStatistic(
                getString(StringRes.power_manage_filtered_events),
                recordedEvents.toString()
            ),
            PowerStatistic(
                getString(StringRes.power_manage_recorded_events),
                totalFilteredEvents.toString()
            ),
            PowerStatistic(
                getString(StringRes.power_manage_total_events),
                totalEvents.toString()
            )
        )

        updateStatisticData(list.toList())
    }

    private fun updateStatisticData(data: List<PowerStatistic>) {
        if (data.isNotEmpty()) {
            adapter?.setNewData(data)
        } else {
            adapter?.setEmptyView(recyclerEmptyView())
        }
    }

    private fun setupBattery(battery: Int) {
        // An out-of-range level returns early, so the battery layout keeps its previous visibility
        // and values.
        if (battery <= 0 || battery > 100) return

        if (binding.batteryLayout.visibility != View.VISIBLE) {
            binding.batteryLayout.visibility = View.VISIBLE
        }

        // The top-layer shade colours the card, and the other shade fills the animated bar.
        val batteryColor = getBatteryIVColor(battery, true)
        val batteryColorDark = getBatteryIVColor(battery, false)

        binding.batteryCardView.setCardBackgroundColor(batteryColor)
        binding.batteryFCV.setBackgroundColor(batteryColorDark)

        var toWith = 0
        var currentNumber = 0

        try {
            // The target width is a share of the root width. For example, a 1000 px root at 45
            // percent gives 450 px.
            toWith = binding.root.width * battery / 100
            // The displayed number is the animation's start value. If the text is not numeric, the
            // exception leaves it at 0, and toWith is already computed by then.
            currentNumber = binding.batteryLevelText.text.toString().toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val width = binding.batteryFCV.width

        val animator = ValueAnimator.ofFloat(0.0F, 1.0F)
        animator.duration = 550L
        animator.interpolator = DecelerateInterpolator(1.8F)
        animator.addUpdateListener {

            val progress: Float = it.animatedValue as Float
            val un = 1 - progress

            // Both the width and the number move linearly from start to target under decelerating
            // easing over 550 ms. For example, at progress 0.5, a width of 200 moving to 450 gives
            // 325.
            val currentWidth = width * un + toWith * progress
            setWidth(binding.batteryFCV, currentWidth.toInt())

            val currentLevel = currentNumber * un + battery * progress
            binding.batteryLevelText.text = currentLevel.toInt().toString()

        }
        animator.start()
    }

    private fun getBatteryIVColor(batteryLevel: Int, isTopLayer: Boolean = false): Int {
        // The branches are checked in order: 0–20 is red, 21–40 is yellow (the first range claims
        // 20), and 41–100 is blue. Anything else gets colorBatteryUn.
        val colorId: Int = if (batteryLevel in 0..20) {
            if (isTopLayer) ColorRes.colorBatteryRedH else ColorRes.colorBatteryRed
        } else if (batteryLevel in 0..40) {
            if (isTopLayer) ColorRes.colorBatteryYellowH else ColorRes.colorBatteryYellow
        } else if (batteryLevel in 40..100) {
            if (isTopLayer) ColorRes.colorBatteryBlueH else ColorRes.colorBatteryBlue
        } else {
            ColorRes.colorBatteryUn
        }
        return ColorResolver.resolve(colorId)
    }

    private fun showHelp() {
        context?.also {
            // The dialog has a single OK button whose action does nothing.
            DialogHelper.show(
                context = it,
                message = getString(StringRes.dialog_power_manager_help_message),
                positiveMessage = getString(StringRes.dialog_action_ok),
                positiveAction = { }
            )
        }
    }

    companion object {
        const val TAG = "PowerManagerFragment"

        fun newInstance(sn: String, kind: Int): PowerManageFragment {
            // The arguments are stored under the same keys that the lazy sn and kind properties
            // read, and the result is cast back to this fragment type.
            return FragmentNavigator2.withArguments(PowerManageFragment()) {
                it.putString("sn", sn)
                it.putInt("kind", kind)
            } as PowerManageFragment
        }
    }

}
