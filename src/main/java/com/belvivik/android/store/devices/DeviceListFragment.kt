/*
 * Shows the user's devices in a list filled by DeviceManager.fetchDeviceList and drawn by
 * DeviceAdapter. It adds prompts on top: share invitations, a motion-setting reminder, a cloud
 * subscription suggestion, a notification permission dialog and a dismissible ad banner. Scrolling
 * the list drives animatorBar, which fades the header and switches the status bar icons.
 * onViewCreated wires the buttons and StoreViewModelHolder observers, most of which call
 * fetchDeviceList again or redraw one row through updateRvItem. All view access goes through the
 * nullable binding, which exists only between onCreateView and onDestroyView, and each Rx
 * subscription is added to mDisposables.
 */
package com.belvivik.android.store.devices

import android.animation.ArgbEvaluator
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.NetworkUtils
import com.belvivik.android.store.R
import com.belvivik.android.store.account.HelpCenterActivity
import com.belvivik.android.store.account.SubscriptionActivity
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.base.FragmentContainerActivity
import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.devices.live.LiveActivity
import com.belvivik.android.store.devices.live.MultiLiveActivity
import com.belvivik.android.store.devices.onboarding.OnboardingActivity
import com.belvivik.android.store.events.EventListViewModel
import com.belvivik.android.store.model.Configuration
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceShare
import com.belvivik.android.store.model.bean.DeviceShareInfo
import com.belvivik.android.store.model.bean.MqttEventDeviceShare
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.AccountApi
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.AppPreferences
import com.belvivik.android.store.util.DeviceHelpUrls
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.LoadingDialogs
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setLightStatusBar
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.widget.DeviceShareDialog
import com.belvivik.android.store.widget.EmptyView
import com.belvivik.android.store.widget.NotificationPermissionDialog
import com.belvivik.android.store.widget.NotificationTypeDialog
import app.ui.binding.DeviceListBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date

class DeviceListFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; outside that window the binding getter
     * returns null, so every binding?. call becomes a no-op.
     */
    private var _binding: DeviceListBinding? = null
    private val binding get() = _binding

    /**
     * Time of the last accepted cover tap; toLiveView drops taps within 500 ms of it, and onStop
     * resets it to 0.
     */
    var lastClickTime = 0L
    /**
     * Built on first use, which is the first fetchDeviceList result, so requireContext runs only
     * while attached. Retry calls fetchDeviceList(true), so it still fetches while the refresh
     * indicator is showing.
     */
    private val errorView by lazy {
        (View.inflate(requireContext(), R.layout.view_empty, null) as EmptyView).apply {
            emptyImageResource = R.drawable.ic_empty_dashboard
            errorImageResource = R.drawable.svg_ic_empty_network_dashboard
            emptyMessage = getString(R.string.devices_empty_tip)
            errorMessage = getString(R.string.list_error_tip)
            actionTitle = getString(R.string.devices_add_device)
            onAction = {
                OnboardingActivity.start(context)
            }
            onRefresh = {
                fetchDeviceList(true)
            }
        }
    }

    /**
     * Scroll offset in pixels at which the header becomes fully opaque.
     */
    private val targetScrollY = 180F
    /**
     * Whether the light status bar is applied, so animatorBar switches it only when a threshold is
     * crossed.
     */
    private var isLight = false
    /**
     * Starts at -1, so the first animatorBar call can never match it and is never skipped.
     */
    private var lastTransPercentage = -1F
    private var targetTranslationX = 400F

    /**
     * Maps a 0..1 scroll fraction onto the header: hbBg fades in, bgIv fades out and the bar color
     * moves from transparent to white. Status bar icons change only below 0.1 or above 0.9, so
     * between those values the last mode stays and small scrolls don't toggle it. At 0.5, both
     * alphas are 0.5 and the color is halfway, with the status bar untouched. force reapplies the
     * mode at either end even when isLight already matches.
     */
    private fun animatorBar(transPercentage: Float, force: Boolean) {
        // Offsets past targetScrollY all give 1, so repeated scroll events past that point return
        // here.
        if (transPercentage == lastTransPercentage && !force) {
            return
        }

        if (transPercentage <= 0.1f && (isLight || force)) {
            isLight = false
            activity?.setLightStatusBar(false)
        }

        if (transPercentage >= 0.9f && (!isLight || force)) {
            isLight = true
            activity?.setLightStatusBar(true)
        }

        binding?.hbBg?.alpha = transPercentage
        binding?.bgIv?.alpha = 1F - transPercentage

        // ArgbEvaluator interpolates each channel separately, alpha included.
        val color = argb
            .evaluate(
                transPercentage,
                ColorUtils.getColor(R.color.transparent),
                ColorUtils.getColor(R.color.white_full)
            ) as Int
        binding?.navigationBar?.setBackgroundColor(color)

        lastTransPercentage = transPercentage
    }

    private var argb = ArgbEvaluator()

    /**
     * Linear up to targetScrollY and clamped at 1: offset 90 gives 90 / 180 = 0.5, offset 200
     * gives 1.
     */
    private fun getBarTransPercentage(offset: Int) =
        if (offset > targetScrollY) 1F else offset / targetScrollY

    /**
     * Both view models are scoped to the hosting activity, so fragments of that activity share the
     * same instances.
     */
    internal val eventsViewModel: EventListViewModel by activityViewModels()
    private val deviceListViewModel: DeviceListViewModel by activityViewModels()
    /**
     * Created on first access and bound to listRv at that moment, so first access must come after
     * the binding exists; onViewCreated does this when it sets the list's adapter. Each click
     * listener object receives this fragment.
     */
    internal val adapter by lazy {
        DeviceAdapter(emptyList()).apply {
            bindToRecyclerView(binding?.listRv)
            settingsClickListener = AdapterOnSettings(this@DeviceListFragment)
            coverClickListener = AdapterOnLiveView(this@DeviceListFragment)
            eventsClickListener = AdapterOnShowEvents(this@DeviceListFragment)
            offlineClickListener = AdapterOnHelp(this@DeviceListFragment)
            updateClickListener = AdapterOnUpdate(this@DeviceListFragment)
            bellClickListener = AdapterOnSnooze(this@DeviceListFragment)
            sleepClickListener = AdapterOnSleep(this@DeviceListFragment)
            offlineButtonClickListener = AdapterOnRefresh(this@DeviceListFragment)
            closeLoadAnimation()
        }
    }

    /**
     * Shows at most one suggestion, and none once isShowCloud is set. The trial message wins when
     * the nearest end among devices with subscription status 2 is within 7 days. Otherwise the
     * expired message shows if any device has status 3.
     */
    private fun checkCloudServiceTrial() {
        if (AppPreferences.isShowCloud) return
        val devices = adapter.data.map { it.device }

        val trialDevices = devices.filter { it.subscription?.status == 2 }

        // end is in seconds. It is converted to ms, now is subtracted and the result is
        // integer-divided by ms per day, which truncates: an end 3.5 days away gives 3. minOrNull
        // gives null when no device has status 2.
        val availableDays = trialDevices
            .map { (it.subscription!!.end * 1000L - Date().time) / (1000 * 60 * 60 * 24) }
            .minOrNull()

        val message = when {
            availableDays != null && availableDays <= 7 -> {
                String.format(getString(R.string.cloud_suggest_device_list), availableDays)
            }
            else -> {
                devices.find { it.subscription?.status == 3 }?.let { device ->
                    getString(R.string.cloud_suggest_device_list_expired)
                }
            }
        }

        // With no qualifying device the flag stays unset, so later fetches check again.
        message ?: return

        // Set before the dialog opens, so dismissing it still keeps it from returning.
        AppPreferences.isShowCloud = true

        showDialogMessage(message, getString(R.string.cloud_suggest_device_list_btn), {
            SubscriptionActivity.start(activity)
        })
    }

    /**
     * Runs after each successful fetch. The first time devices exist it shows the guide overlay
     * and returns, so the reminder is considered only on a later call. The reminder request then
     * runs at most once per 24 hours and never after the user opts out.
     */
    private fun checkMotionSetting() {

        if (!AppPreferences.isIgnoreSettingsGuide && DeviceManager.devices.isNotEmpty()) {
            AppPreferences.isIgnoreSettingsGuide = true

            binding?.guideGroup?.visibility = View.VISIBLE
            return
        }

        if (AppPreferences.isIgnoreMotionSettingCheck) return

        val lastCheckTime = AppPreferences.motionSettingLastCheckTime
        // 24 * 60 * 60 * 1000 is one day in ms; a stored 0 means no check has succeeded yet.
        if (lastCheckTime != 0L && System.currentTimeMillis() - lastCheckTime <= 24 * 60 * 60 * 1000L) {
            return
        }

        // The timestamp is stored only on success, so a failed request is retried on the next
        // fetch. Serial numbers that DeviceManager can't find are dropped, and the dialog opens
        // only if names remain.
        val d = AccountApi.getRemindPir()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({ data ->
                AppPreferences.motionSettingLastCheckTime = System.currentTimeMillis()
                val devices = data.orEmpty().mapNotNull { DeviceManager.findDeviceBySn(it)?.name }
                if (devices.isNotEmpty()) showMotionSetting(devices)
            }, { })
        d.addToComposite(mDisposables)
    }

    /**
     * Returns at once on API level 33 and above. Below that it opens the dialog only when
     * notifications are off and the user hasn't opted out.
     */
    private fun checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= 33) return

        if (NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) return

        if (AppPreferences.isIgnoreNotificationPermissionCheck) return

        NotificationPermissionDialog.show(requireActivity())
    }

    companion object {
        fun newInstance() = DeviceListFragment()

        const val TAG = "DeviceListFragment"
    }

    /**
     * Without pullUp the call returns while a refresh is showing, so observers firing together
     * don't stack requests. On success every row is rebuilt as a DeviceItem, and the motion and
     * cloud checks run; on failure the list is cleared and the error state shown.
     */
    internal fun fetchDeviceList(pullUp: Boolean = false) {
        if (!pullUp && binding?.refreshLayout?.isRefreshing == true) return

        val d = DeviceManager.fetchDeviceList()
            .doOnSubscribe { binding?.refreshLayout?.setRefreshing(true) }
            .doFinally { binding?.refreshLayout?.setRefreshing(false) }
            .subscribe({ devices ->
                val items = devices.map {
                    DeviceItem(it)
                }
                adapter.setNewData(items)

                // 0: empty state
                errorView.type = 0
                // type is reset to the empty state on every success, so an earlier error state
                // isn't shown when the list later comes back empty; the view is attached only when
                // there are no devices.
                if (devices.isEmpty()) {
                    adapter.emptyView = errorView
                }

                checkMotionSetting()

                checkCloudServiceTrial()
            }, { ex ->
                adapter.setNewData(emptyList())
                // 1: error state
                errorView.type = 1
                adapter.emptyView = errorView
            })
        d.addToComposite(mDisposables)
    }

    /**
     * Opens one DeviceShareDialog for each share whose status is "pending"; none open while the
     * fragment has no context.
     */
    private fun fetchShareList() {
        val d = DeviceApi.getAllSharedDevices()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({
                    data ->
                var pending = data.filter { it.status == "pending" }
                pending.forEach{
                    context?.let { context -> DeviceShareDialog.show(context, it) }
                }
            })
        d.addToComposite(mDisposables)
    }

    /**
     * Wraps the pushed share info in a pending DeviceShare so it uses the same dialog as
     * fetchShareList.
     */
    private fun onReceiveShare(result : DeviceShareInfo) {
        context?.let { DeviceShareDialog.show(it, DeviceShare(result.sn, "pending", result.email))
        }
    }


    /**
     * On confirm, the view model deletes the snooze rule for this serial number;
     * DelSnoozeRuleConfirm gets the device and this fragment.
     */
    internal fun showDelSnoozeRuleDialog(device: Device) {
        DialogUtils.createDialog(
            context = requireContext(),
            message = getString(R.string.dialog_the_divice_has_been_snoozed),
            positiveActionText = getString(R.string.dialog_action_ok),
            negativeActionText = getString(R.string.dialog_action_cancel),
            positiveAction = {
                deviceListViewModel.deleteSnoozeRule(device.sn, DelSnoozeRuleConfirm(device, this))
            },
        )
    }

    /**
     * Adds one text row per device name. The ImageView works as a checkbox through its selected
     * state, and either button stores the opt-out when it is selected, after which
     * checkMotionSetting returns early.
     */
    private fun showMotionSetting(devices: List<String>) {
        val context = getContext() ?: return

        val view = View.inflate(context, R.layout.dialog_motion_setting, null)
        val checkBox = view.findViewById<ImageView>(R.id.checkbox)
        val deviceListLl: LinearLayout = view.findViewById(R.id.deviceNameLl)
        for (item in devices) {
            val textView = TextView(context)
            textView.setTextColor(Color.parseColor("#333333"))
            textView.textSize = 13F
            textView.text = "- $item"
            deviceListLl.addView(textView)
        }

        checkBox.setOnClickListener {
            checkBox.isSelected = !checkBox.isSelected
        }

        DialogUtils.createDialog(
            context = context,
            view = view,
            positiveActionText = context.getString(R.string.dialog_action_ok),
            negativeActionText = context.getString(R.string.dialog_action_cancel),
            positiveAction = {
                if (checkBox.isSelected) {
                    AppPreferences.isIgnoreMotionSettingCheck = true
                }
            },
            negativeAction = {
                if (checkBox.isSelected) {
                    AppPreferences.isIgnoreMotionSettingCheck = true
                }
            },
        )
    }

    /**
     * Owners get a confirmation; accepting creates a loading dialog and hands it, with the device,
     * to SleepOffConfirm for offSleepMode. Others get a tip with only an OK button. is530Series
     * picks the privacy-mode wording over the sleep-mode wording.
     */
    internal fun showOffSleepMode(device: Device) {
        if (device.isOwned) {
            DialogUtils.createDialog(
                context = requireContext(),
                message = getString(if (device.type.is530Series()) R.string.dialog_off_privacy_mode else R.string.dialog_off_sleep_mode),
                positiveActionText = getString(R.string.dialog_action_ok),
                negativeActionText = getString(R.string.dialog_action_cancel),
                positiveAction = {
                    context?.let {
                        val dialog = LoadingDialogs.createLoadingDialog(it)
                        deviceListViewModel.offSleepMode(device, SleepOffConfirm(device, this, dialog))
                    }
                },
            )
        } else {
            DialogUtils.createDialog(
                    context = requireContext(),
                    message = getString(if (device.type.is530Series()) R.string.dialog_off_privacy_mode_tips else R.string.dialog_off_sleep_mode_tips),
                    positiveActionText = getString(R.string.dialog_action_ok)
            )
        }
    }

    /**
     * The dialog reports the chosen time and push type, which go to createSnoozeRule for this
     * serial number.
     */
    internal fun showSnoozeRuleDialog(device: Device) {
        NotificationTypeDialog(requireContext(), device) { selectTime, selectPushType ->
            deviceListViewModel.createSnoozeRule(device.sn, selectTime, selectPushType, SnoozeRuleConfirm(device, this))
        }.show()
    }

    internal fun toHelpPage(device: Device) {
        WebViewActivity.start(requireContext(), DeviceHelpUrls.getUrl(device.type))
    }

    /**
     * A tap within 500 ms of the last accepted one is ignored; the time is stored only when the
     * activity is started.
     */
    internal fun toLiveView(device: Device) {
        val nowTime = System.currentTimeMillis()
        if (nowTime - lastClickTime > 500) {
            LiveActivity.start(
                context = requireContext(),
                deviceId = device.sn,
                deviceName = device.name,
                deviceType = device.type,
                connectParams = device.connectParams,
            )
            lastClickTime = nowTime
        }
    }

    /**
     * Shows the network banner while disconnected and hides it on reconnect. It is registered in
     * onViewCreated and unregistered in onDestroyView.
     */
    private var networkStatusChangedListener = object : NetworkUtils.OnNetworkStatusChangedListener {
        override fun onConnected(networkType: NetworkUtils.NetworkType) {
            binding?.networkView?.visibility = View.GONE
        }

        override fun onDisconnected() {
            binding?.networkView?.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = DeviceListBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        NetworkUtils.unregisterNetworkStatusChangedListener(networkStatusChangedListener)
        _binding = null
    }

    /**
     * Clearing the tap throttle lets the first tap after returning open live view at once.
     */
    override fun onStop() {
        super.onStop()
        lastClickTime = 0L
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(R.string.devices_title))
        // Fully transparent white, the same color animatorBar gives at fraction 0.
        binding?.navigationBar?.setBackgroundColor(Color.parseColor("#00FFFFFF"))

        // Posted so the title is laid out and its left edge is real. It falls back to 400 when the
        // binding is gone or the offset comes out negative.
        binding?.navigationBarTvTitle?.post {
            val textView = binding?.navigationBarTvTitle
            targetTranslationX = if (textView != null && binding != null) {
                textView.left.toFloat() - resources.getDimensionPixelSize(R.dimen.dp_26)
            } else {
                0F
            }

            if (targetTranslationX < 0F) {
                targetTranslationX = 400F
            }

            // Applies the near-top header state once; isLight and force are both false, so the
            // status bar mode is not touched.
            animatorBar(0.00001F, false)
        }

        binding?.addBtn?.setOnClickListener {
            OnboardingActivity.start(context)
        }

        // Opens the sorting screen in the container activity, which receives the fragment class
        // name and a null argument bundle.
        binding?.sortBtn?.setOnClickListener {
            val context = requireContext()
            val intent = Intent(context, FragmentContainerActivity::class.java)
                .putExtra("fragment_class", DeviceSortingFragment::class.java.name)
                .putExtra("arguments", null as Bundle?)
            context.startActivity(intent)
        }

        // The help button shows only when the configuration flag is on.
        binding?.helpBtn?.visibility = if (Configuration.current.isZendeskEnabled) View.VISIBLE else View.GONE

        binding?.helpBtn?.setOnClickListener {
            HelpCenterActivity.launch(context)
        }

        binding?.multiBtn?.setOnClickListener {
            val intent = Intent(context, MultiLiveActivity::class.java)
            context?.startActivity(intent)
        }

        binding?.listRv?.layoutManager = LinearLayoutManager(context)
        binding?.listRv?.adapter = adapter
        // Passes true so the isRefreshing guard in fetchDeviceList doesn't drop this request;
        // pending shares are fetched again too.
        binding?.refreshLayout?.setOnRefreshListener {
            fetchDeviceList(true)
            fetchShareList()
        }

        binding?.closeBtn?.setOnClickListener {
            binding?.networkView?.visibility = View.GONE
        }

        // Each scroll event recomputes the offset; animatorBar skips fractions that haven't
        // changed.
        binding?.listRv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                animatorBarForRecyclerScroll()
            }
        })

        binding?.confirmBtn?.setOnClickListener {
            binding?.guideGroup?.visibility = View.GONE
        }

        // The value is set back to null after handling, and the null check ignores that cleared
        // value, so one added device causes one fetch.
        StoreViewModelHolder.addedDeviceSn.observe(viewLifecycleOwner) {
            if (it != null) {
                fetchDeviceList()
                StoreViewModelHolder.addedDeviceSn.value = null
            }
        }
        StoreViewModelHolder.reloadDeviceList.observe(viewLifecycleOwner) {
            fetchDeviceList()
        }
        StoreViewModelHolder.removedDevice.observe(viewLifecycleOwner) {
            fetchDeviceList()
        }
        // Redraws only the affected row instead of fetching again; the value is cast to String.
        StoreViewModelHolder.changedDeviceSn.observe(viewLifecycleOwner) {
            updateRvItem(it as String)
        }
        StoreViewModelHolder.deviceListChanged.observe(viewLifecycleOwner) {
            fetchDeviceList()
        }
        // Cleared after handling like addedDeviceSn, so each pushed share opens its dialog once.
        StoreViewModelHolder.deviceShareEvent.observe(viewLifecycleOwner) {
            if (it != null) {
                onReceiveShare((it as MqttEventDeviceShare).data)
                StoreViewModelHolder.deviceShareEvent.value = null
            }
        }
        StoreViewModelHolder.removedShareSn.observe(viewLifecycleOwner) {
            if (it != null) {
                fetchDeviceList()
                StoreViewModelHolder.removedShareSn.value = null
            }
        }
        NetworkUtils.registerNetworkStatusChangedListener(networkStatusChangedListener)
        // Order and snooze changes only redraw rows with the data already held.
        StoreViewModelHolder.storeOrders.observe(viewLifecycleOwner) {
            adapter.notifyDataSetChanged()
        }
        StoreViewModelHolder.snoozeRulesUpdated.observe(viewLifecycleOwner) {
            adapter.notifyDataSetChanged()
        }
        // First load of devices and shares, then the permission check and the banner.
        fetchDeviceList()
        fetchShareList()

        checkNotificationPermission()

        initBanner()
    }

    /**
     * Redraws the row for a changed serial number. rowIndex is the first top-level row whose
     * device or one of its paired devices matches. If the device isn't is410Series, the whole row
     * is redrawn. Otherwise the row's nested list with id list_rv is found and only the matching
     * child is redrawn. If that view is missing or no child matches, for example when the match is
     * the top-level device itself, the whole row is redrawn.
     */
    private fun updateRvItem(id: String) {
        val rowIndex = adapter.data
            .indexOfFirst { it.device.sn == id || it.device.pairedDevices?.any { it.sn == id } ?: false }
        // The last match wins; a paired device is taken itself, not its parent.
        var device: Device? = null
        for (item in adapter.data.map { it.device }) {
            if (item.sn == id) {
                device = item
                continue
            }
            val pairedDevices = item.pairedDevices ?: continue
            for (paired in pairedDevices) {
                if (paired.sn == id) {
                    device = paired
                }
            }
        }
        val deviceSn = device?.sn
        // No row holds this serial number, so there is nothing to redraw.
        val pairedRowIndex = if (rowIndex == -1) {
            return
        } else if (!(device?.type?.is410Series() ?: false)) {
            adapter.notifyItemChanged(rowIndex, "")
            return
        } else {
            rowIndex
        }

        // With no view for that row, the whole row is redrawn instead.
        val viewByPosition = adapter.getViewByPosition(pairedRowIndex, R.id.list_rv)
        if (viewByPosition == null) {
            adapter.notifyItemChanged(pairedRowIndex, "")
            return
        }
        val pairedList = viewByPosition as RecyclerView

        val childAdapter = pairedList.adapter as DeviceAdapter
        val childIndex = adapter.getItem(pairedRowIndex)?.device?.pairedDevices?.indexOfFirst{
            it.sn == deviceSn
        }

        // Null when the row's device has no paired list.
        childIndex ?: return

        if (childIndex == -1) {
            adapter.notifyItemChanged(pairedRowIndex, "")
            return
        }

        childAdapter.notifyItemChanged(childIndex, "")
    }

    /**
     * Reads the list's scroll offset and passes its bar fraction to animatorBar; without a binding
     * it does nothing. isForceAnimator is passed on as force.
     */
    fun animatorBarForRecyclerScroll(isForceAnimator : Boolean = false) {
        val scrollY = binding?.listRv?.computeVerticalScrollOffset() ?: return
        var transPercentage = getBarTransPercentage(scrollY)
        animatorBar(transPercentage, isForceAnimator)
    }

    /**
     * Shows only ads whose uuid isn't in adClose, and returns when none are left. Closing hides
     * the card and stores the uuid of every ad in the set, not just the visible page, so all of
     * them stay hidden on later loads.
     */
    private fun initBanner() {
        deviceListViewModel.getAd {
            val set = AppPreferences.adClose?.toMutableSet() ?: mutableSetOf()
            val ad = it.filterNot { set.contains(it.uuid) }

            if (ad.isNullOrEmpty()) return@getAd

            binding?.cardView?.visibility = View.VISIBLE
            binding?.banner?.setPages(R.layout.slider_layout, ad, BannerRender)
            binding?.banner?.setOnBannerItemClickListener(BannerClick(ad, this@DeviceListFragment))
            binding?.bannerClose?.setOnClickListener {
                set.addAll(ad.map { it.uuid })
                AppPreferences.adClose = set

                binding?.cardView?.visibility = View.GONE
            }
        }
    }
}
