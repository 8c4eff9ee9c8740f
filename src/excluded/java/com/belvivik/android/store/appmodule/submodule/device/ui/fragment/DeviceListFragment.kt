/*
 * Shows the user's devices in a RecyclerView under a collapsing header whose title position,
 * scale, fades, status bar and icon tints are all interpolated from the list's vertical scroll
 * offset. The device list is loaded from DeviceManager when the view is created, on
 * pull-to-refresh, on retry, and whenever DeviceEventBus reports an added, removed, renamed or
 * time-changed device; a status update only rebinds the affected row through updateRvItem. Adapter
 * callbacks route each row to settings, live view, event filtering in the activity-shared
 * EventListViewModel, help pages, and sleep or snooze dialogs that change the in-memory Device and
 * rebind instead of refetching. Rx subscriptions are added to mDisposables, and the network
 * listener is registered in onViewCreated and unregistered in onDestroyView. Because _binding is
 * null outside the view lifecycle, every view access goes through binding?.
 */
package com.belvivik.android.store.appmodule.submodule.device.ui.fragment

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
import appres.R
import baseres.R as BaseR
import com.blankj.utilcode.util.NetworkUtils
import com.bumptech.glide.Glide
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.account.HelpCenterActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.live.LiveActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.OnBoardingActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.DeviceSettingsActivity
import com.belvivik.android.store.appmodule.submodule.event.viewmodel.EventListViewModel
import com.belvivik.android.store.appmodule.ui.activity.AdvancedWebViewActivity
import com.belvivik.android.store.appmodule.ui.activity.FragmentContainerActivity
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import com.belvivik.android.store.appmodule.ui.activity.StoreWebViewActivity
import com.belvivik.android.store.appmodule.ui.adapter.DeviceAdapter
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.EventFilter
import com.belvivik.android.store.model.bean.Configuration
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceShare
import com.belvivik.android.store.model.bean.DeviceShareInfo
import com.belvivik.android.store.model.enums.LiveType
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.network.http.service.UserService
import com.belvivik.android.store.other.util.AppPrefs
import com.belvivik.android.store.other.util.DeviceEventBus
import com.belvivik.android.store.other.util.HudDialogFactory
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.widget.DeviceShareDialog
import com.belvivik.android.store.other.widget.EmptyView
import com.belvivik.android.store.other.widget.NotificationPermissionDialog
import com.belvivik.android.store.other.widget.SnoozeRuleDialog
import common.ColorResolver
import common.DialogHelper
import common.addTo
import common.setLightStatusBar
import databinding.FragmentDeviceListBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import listitem.DeviceListItem
import manager.DeviceManager
import rx.checkApiResult
import rx.checkAuth
import rx.handleError
import viewmodel.DeviceListViewModel

class DeviceListFragment : BaseFragment() {
    /**
     * Holds the view binding from onCreateView until onDestroyView; late async callbacks see null
     * and do nothing.
     */
    private var _binding: FragmentDeviceListBinding? = null
    private val binding get() = _binding
    private val targetScrollY = 180f //具体根据UI界面y变化距离
    /**
     * Starts at -1 so the first animatorBar call never hits the unchanged-value early return.
     */
    private var lastTransPercentage = -1f
    /**
     * Default shift used until the title has been laid out; onViewCreated replaces it with a
     * measured value.
     */
    private var targetTranslationX = 400f

    private val deviceListViewModel by activityViewModels<DeviceListViewModel>()
    /**
     * Scoped to the activity, so filters set here are seen by the events screen that MainActivity
     * navigates to.
     */
    internal val eventsViewModel by activityViewModels<EventListViewModel>()
    private var argb = ArgbEvaluator()
    /**
     * Built lazily on first access, which happens in onViewCreated after the binding exists, so
     * bindToRecyclerView receives a real RecyclerView.
     */
    internal val adapter by lazy {
        DeviceAdapter(emptyList()).apply {
            bindToRecyclerView(binding?.recyclerView)
            // A sleeping device gets the turn-off-sleep prompt instead of opening settings.
            setOnSettingsClick { device ->
                if (device.isSleep) {
                    showOffSleepMode(device)
                } else {
                    DeviceSettingsActivity.start(requireContext(), device.sn)
                }
            }
            setOnLiveClick { device ->
                toLiveView(device)
            }
            // Replaces the event filters with a single filter for this device, then switches tabs;
            // the cast requires the host activity to be MainActivity.
            setOnEventsClick { device ->
                eventsViewModel.updateFilters(listOf(EventFilter(EventFilter.Type.DEVICE, device.name, device.sn)))
                (activity as MainActivity).navigateTo(1)
            }
            setOnHelpClick { device ->
                toHelpPage(device)
            }
            setOnSettingsLongClick { device ->
                DeviceSettingsActivity.start(requireContext(), device.sn, true)
            }
            // Toggles by the device's current flag: an existing snooze rule offers deletion,
            // otherwise the rule editor opens.
            onSleepClickListener = { device ->
                if (device.isHasSnoozeRule) {
                    showDelSnoozeRuleDialog(device)
                } else {
                    showSnoozeRuleDialog(device)
                }
            }
            // Acts only while the device is sleeping; otherwise the click does nothing.
            onSnoozeClickListener = { device ->
                if (device.isSleep) {
                    showOffSleepMode(device)
                }
            }
            onRetryClickListener = {
                fetchDeviceList()
            }
            closeLoadAnimation()
        }
    }
    /**
     * fetchDeviceList sets type 0 on this view after a successful load and 1 after a failure, and
     * attaches it as the adapter's empty view.
     */
    private val errorView by lazy {
        (View.inflate(requireContext(), R.layout.view_empty, null) as EmptyView).apply {
            setEmptyImageResource(R.drawable.ic_empty_dashboard)
            setErrorImageResource(R.drawable.svg_ic_empty_network_dashboard)
            setEmptyMessage(getString(R.string.devices_empty_tip))
            setErrorMessage(getString(R.string.list_error_tip))
            setActionTitle(getString(R.string.devices_add_device))
            setOnAction {
                OnBoardingActivity.start(this.context)
            }
            setOnRefresh {
                fetchDeviceList()
            }
        }
    }

    /**
     * Time of the last live-view launch, used by toLiveView for a 500 ms debounce and reset to 0
     * in onStop.
     */
    var lastClickTime = 0L

    /**
     * Maps the scroll offset to 0..1 against targetScrollY, capped at 1. Example: an offset of 90
     * px gives 90 / 180 = 0.5, and 360 px gives 1.
     */
    private fun getBarTransPercentage(columnScrolledOut: Int): Float {
        return (if (columnScrolledOut > targetScrollY) 1f else columnScrolledOut / targetScrollY)
    }

    /**
     * Tracks the current status bar mode so setLightStatusBar runs only when the percentage
     * crosses a threshold, not on every scroll frame.
     */
    private var isLight = false
    private fun animatorBar(transPercentage: Float, forceUpdate: Boolean) {
        if (transPercentage == lastTransPercentage && !forceUpdate) return

        // The 0.1 and 0.9 thresholds leave a band where the mode is kept, so small scrolls near
        // one value do not flip the status bar back and forth.
        if (transPercentage <= 0.1F && (isLight || forceUpdate)) {
            isLight = false
            activity?.setLightStatusBar(false)
            binding?.titleText?.setTextColor(ColorResolver.getColor(BaseR.color.white_full))
        }
        if (transPercentage >= 0.9F && (!isLight || forceUpdate)) {
            isLight = true
            activity?.setLightStatusBar(true)
            binding?.titleText?.setTextColor(ColorResolver.getColor(BaseR.color.dark_full))
        }

        // At 0 (list at top) scaleAmount is 1: the title is shifted left by targetTranslationX and
        // scaled to 1.25, the overlay is opaque and the fades are hidden. At 0.5 the shift is half
        // and the scale 1.125; at 1 the title sits in place at scale 1.
        val scaleAmount = 1f - transPercentage
        val translationX = targetTranslationX * scaleAmount * -1
        val scale = 1f + scaleAmount * 0.25f
        binding?.titleText?.translationX = translationX
        binding?.titleText?.scaleX = scale
        binding?.titleText?.scaleY = scale

        binding?.fadeLeft?.alpha = transPercentage
        binding?.fadeRight?.alpha = transPercentage
        binding?.overlay?.alpha = scaleAmount
        // Icon tint and bar background are blended by the same percentage, so the bar goes from
        // transparent with white icons to white with grey icons.
        val iconColor = argb.evaluate(
            transPercentage,
            ColorResolver.getColor(BaseR.color.white_full),
            ColorResolver.getColor(BaseR.color.grey_5c)
        ) as Int
        val barColor = argb.evaluate(
            transPercentage,
            ColorResolver.getColor(BaseR.color.transparent),
            ColorResolver.getColor(BaseR.color.white_full)
        ) as Int
        binding?.statusBarBg?.setBackgroundColor(barColor)
        binding?.backButton?.setColorFilter(iconColor)
        binding?.addButton?.setColorFilter(iconColor)
        binding?.helpButton?.setColorFilter(iconColor)

        lastTransPercentage = transPercentage
    }

    fun animatorBarForRecyclerScroll(forceUpdate: Boolean = false) {
        // Returns early when the binding or RecyclerView is gone, so scroll events after
        // onDestroyView have no effect.
        val transPercentage = getBarTransPercentage(binding?.recyclerView?.computeVerticalScrollOffset() ?: return)
        animatorBar(transPercentage, forceUpdate)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentDeviceListBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so each created view registers the
        // listener once and removes it on destruction.
        NetworkUtils.unregisterNetworkStatusChangedListener(networkStatusChangedListener)
        _binding = null
    }

    override fun onStop() {
        super.onStop()
        // Clearing the debounce lets the first live click after returning to this screen go
        // through at once.
        lastClickTime = 0L
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.devices_title))
        binding?.apply {
            // Starts the bar background fully transparent, matching the top-of-list state that
            // animatorBar draws.
            statusBarBg.setBackgroundColor(Color.parseColor("#00FFFFFF"))
            // Posted so it runs after layout, when the title's left position is known; before
            // layout it would read 0.
            titleText.post {
                // Shifting by left minus dp_26 puts the expanded title's left edge dp_26 from the
                // parent. Example: left 300 px with dp_26 = 78 px gives 222 px.
                targetTranslationX = binding?.titleText?.let {
                    (it.left - resources.getDimensionPixelSize(R.dimen.dp_26)).toFloat()
                } ?: 0F
                if (targetTranslationX < 0F) {
                    //添加守护
                    targetTranslationX = 400f
                }
                // A tiny nonzero value differs from the initial -1 and falls below the 0.1
                // threshold, so it draws the expanded header; since isLight starts false and
                // forceUpdate is false, the status bar branch is skipped.
                animatorBar(0.00001F, false)
            }

            backButton.setOnClickListener {
                OnBoardingActivity.start(context)
            }
            // Opens FragmentContainerActivity hosting DeviceSortingFragment, passed by class name,
            // with null arguments.
            addButton.setOnClickListener {
                val context = requireContext()
                val intent = Intent(context, FragmentContainerActivity::class.java)
                    .putExtra("fragment_class", DeviceSortingFragment::class.java.name)
                    .putExtra("arguments", null as Bundle?)
                context.startActivity(intent)
            }
            // The help button is shown only when the current configuration enables it.
            helpButton.visibility = if (Configuration.current.isZendeskEnabled) View.VISIBLE else View.GONE
            helpButton.setOnClickListener {
                HelpCenterActivity.start(context)
            }
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter
            // A pull refreshes both the devices and the pending shares.
            swipeRefresh.setOnRefreshListener {
                fetchDeviceList()
                fetchShareList()
            }

            // Hides the offline bar only until the next disconnect event shows it again.
            dismissButton.setOnClickListener {
                tipBar.visibility = View.GONE
            }
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    animatorBarForRecyclerScroll()
                }
            })
            sortButton.setOnClickListener {
                motionGroup.visibility = View.GONE
            }
        }

        DeviceEventBus.let { controller ->
            controller.currentDeviceSN.observe(viewLifecycleOwner) { deviceSN ->
                if (deviceSN == null) return@observe
                fetchDeviceList()

                // Consumes the event so a later observer re-subscription does not refetch for the
                // same device.
                controller.currentDeviceSN.value = null
            }
            controller.deviceNameChanged.observe(viewLifecycleOwner) {
                fetchDeviceList()
            }
            controller.deviceRemoved.observe(viewLifecycleOwner) {
                fetchDeviceList()
            }
            // A status change rebinds only the matching row instead of reloading the list.
            controller.deviceStatusUpdated.observe(viewLifecycleOwner) { sn ->
                updateRvItem(sn)
            }
            controller.deviceAdded.observe(viewLifecycleOwner) {
                fetchDeviceList()
            }
            controller.deviceShared.observe(viewLifecycleOwner) { share ->
                onReceiveShare(share.data)
            }
            controller.deviceTimeChanged.observe(viewLifecycleOwner) {
                fetchDeviceList()
            }

            NetworkUtils.registerNetworkStatusChangedListener(networkStatusChangedListener)

            // Paired-device and Bluetooth changes rebind every visible row from the data already
            // held, without a network fetch.
            controller.pairedDeviceChanged.observe(viewLifecycleOwner) {
                adapter.notifyDataSetChanged()
            }
            controller.bluetoothStateChange.observe(viewLifecycleOwner) {
                adapter.notifyDataSetChanged()
            }
        }

        fetchDeviceList()
        fetchShareList()

        checkNotificationPermission()
    }

    /**
     * Shows the offline tip bar on disconnect and hides it on reconnect; binding?. keeps these
     * calls harmless when no view exists.
     */
    var networkStatusChangedListener: NetworkUtils.OnNetworkStatusChangedListener =
        object : NetworkUtils.OnNetworkStatusChangedListener {
            override fun onDisconnected() {
                binding?.tipBar?.visibility = View.VISIBLE
            }

            override fun onConnected(networkType: NetworkUtils.NetworkType) {
                binding?.tipBar?.visibility = View.GONE
            }

        }

    private fun checkNotificationPermission() {
        // The dialog is considered only below API 33, and only when notifications are disabled and
        // the user has not dismissed it before.
        if (Build.VERSION.SDK_INT >= 33) {
            return
        }
        if (NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
            return
        }
        if (AppPrefs.isNotificationDismissed()) {
            return
        }
        NotificationPermissionDialog.show(requireActivity())
    }

    /**
     * Runs after every successful device list load. The first time motion devices exist it only
     * reveals the inline motion group; later calls show the dialog at most once per 24 hours
     * (86,400,000 ms) unless dismissed.
     */
    private fun checkMotionSetting() {
        // 只在有动作检测设备的时候 弹一次
        if (!AppPrefs.isMotionShown()) {
            DeviceManager.getDevicesWithMotion()
                .let { devices ->
                    if (devices.isNotEmpty()) {
                        AppPrefs.setMotionShown(true)
                        binding?.motionGroup?.visibility = View.VISIBLE
                        // 只有第一次时弹出设置入口
                        return
                    }
                }
        }
        // 已经设置了不再提醒
        if (AppPrefs.isMotionDismissed()) return
        val checkTime = AppPrefs.getMotionTime()
        // 距离上次弹窗未超过一天
        if (checkTime != 0L && System.currentTimeMillis() - checkTime <= 24 * 3600 * 1000) return

        // The error consumer is empty, so on failure no time is stored and the next device list
        // load tries again.
        UserService
            .getMotionDeviceIds()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkApiResult()
            .checkAuth()
            .handleError()
            .subscribe({ deviceIdList ->
                AppPrefs.setMotionTime(System.currentTimeMillis())
                // Ids without a matching device in DeviceManager are skipped, so the dialog lists
                // only known device names and is not shown if none match.
                mutableListOf<String>()
                    .apply {
                        deviceIdList.forEach { did ->
                            DeviceManager.getDevice(did)?.let { device ->
                                add(device.name)
                            }
                        }
                    }
                    .let {
                        if (it.isNotEmpty()) showMotionSetting(it)
                    }
            }, { })
            .addTo(mDisposables)
    }

    /**
     * Lists each name as a "- name" row. Both buttons store the checkbox state, so cancelling
     * still saves it.
     */
    private fun showMotionSetting(list: List<String>) {
        // Returns when the fragment is detached, since the dialog needs a context.
        val context = context ?: return
        val rootView = View.inflate(context, R.layout.dialog_motion_setting, null)
        val checkbox = rootView.findViewById<ImageView>(R.id.checkbox)
        val containerLl = rootView.findViewById<LinearLayout>(R.id.deviceNameLl)
        list.map {
            TextView(context).apply {
                setTextColor(Color.parseColor("#333333"))
                textSize = 13f
                text = "- $it"
            }
        }.forEach {
            containerLl.addView(it)
        }
        checkbox.setOnClickListener {
            checkbox.isSelected = !checkbox.isSelected
        }

        DialogHelper.show(
            context = context,
            customView = rootView,
            positiveText = context.getString(R.string.dialog_action_ok),
            negativeText = context.getString(R.string.dialog_action_cancel),
            onPositive = { _ ->
                AppPrefs.setMotionChecked(checkbox.isSelected)
            },
            onNegative = { _ ->
                AppPrefs.setMotionChecked(checkbox.isSelected)
            })
    }

    /**
     * Shows the refresh spinner while the load runs and hides it on success or error. An empty
     * result attaches errorView; a failure clears the rows and shows errorView as an error.
     */
    internal fun fetchDeviceList() {
        DeviceManager.getDeviceList()
            .doOnSubscribe { binding?.swipeRefresh?.isRefreshing = true }
            .doFinally { binding?.swipeRefresh?.isRefreshing = false }
            .subscribe({ list ->
                adapter.setNewData(list.map { DeviceListItem(it) })
                errorView.setType(0)
                checkMotionSetting()
                if (list.isEmpty()) {
                    adapter.emptyView = errorView
                }
            }, { _ ->
                adapter.setNewData(emptyList())
                errorView.setType(1)
                adapter.emptyView = errorView
            })
            .addTo(mDisposables)
    }

    /**
     * Every share with status "pending" opens its own dialog, so two pending shares give two
     * dialogs.
     */
    private fun fetchShareList() {
        DeviceService
            .getShareList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkApiResult()
            .checkAuth()
            .handleError()
            .subscribe { list ->
                list.filter { it.status == "pending" }
                    .forEach { share ->
                        context?.let { DeviceShareDialog.show(it, share) }
                    }
            }.addTo(mDisposables)
    }

    /**
     * Banners whose id the user has closed are stored in AppPrefs and never shown again.
     */
    private fun initBanner() {
        deviceListViewModel.loadBanner { adModel ->
            val ids = AppPrefs.getDismissedBannerIds() ?: mutableSetOf()
            if (ids.contains(adModel.id.toString())) {
                return@loadBanner
            }

            binding?.bannerContainer?.visibility = View.VISIBLE
            binding?.banner?.q(R.layout.slider_layout, adModel.images) { _, image ->
                Glide.with(itemView)
                    .load(image["image"])
                    .placeholder(R.drawable.ic_banner_placeholder)
                    .error(R.drawable.ic_banner_placeholder)
                    .into(itemView as ImageView)
            }
            // Opens the tapped image's "link" entry in the store web view; images without a link
            // do nothing.
            binding?.banner?.setOnBannerItemClickListener { pos ->
                adModel.images[pos]["link"]?.let {
                    StoreWebViewActivity.start(context, it)
                }
            }
            binding?.bannerClose?.setOnClickListener {
                // Adds to the same set read above, so closing several banners in turn keeps all
                // their ids.
                ids.add(adModel.id.toString())
                AppPrefs.setDismissedBannerIds(ids)
                binding?.bannerContainer?.visibility = View.GONE
            }
        }
    }

    /**
     * On success only the in-memory flag is set and the list rebound, so the row updates without a
     * refetch.
     */
    internal fun showSnoozeRuleDialog(device: Device) {
        SnoozeRuleDialog(
            context = requireContext(),
            deviceType = device.type,
            confirmListener = { snooze, startTime ->
                deviceListViewModel.setSnooze(
                    device.sn,
                    snooze,
                    startTime
                ) {
                    device.isHasSnoozeRule = true
                    adapter.notifyDataSetChanged()
                }

            }).show()

    }

    /**
     * Asks for confirmation first; on success the flag is cleared locally and the list rebound.
     */
    internal fun showDelSnoozeRuleDialog(device: Device) {
        DialogHelper.show(
            context = requireContext(),
            message = getString(R.string.dialog_the_divice_has_been_snoozed),
            positiveText = getString(R.string.dialog_action_ok),
            negativeText = getString(R.string.dialog_action_cancel),
            onPositive = { _ ->
                deviceListViewModel.deleteSnoozeRule(device.sn) {
                    device.isHasSnoozeRule = false
                    adapter.notifyDataSetChanged()
                }
            })
    }

    /**
     * Wraps a pushed share as a pending DeviceShare so it uses the same dialog as shares from
     * fetchShareList.
     */
    private fun onReceiveShare(share: DeviceShareInfo) {
        context?.let { context ->
            DeviceShareDialog.show(context, DeviceShare(share.sn, "pending", share.email))
        }
    }

    private fun updateRvItem(sn: String) {
        // Position of the top-level item holding this device, either itself or as a paired device
        val i = adapter.data.map { it.device }.indexOfFirst { device ->
            device.sn == sn || device.pairedDevices?.any { it.sn == sn } == true
        }
        // A second pass finds the matching device itself; when several match, the last one found
        // wins. Example: rows [A with paired B, C] and sn of C give i = 0 and target C.
        var target: Device? = null
        adapter.data.map { it.device }.forEach { device ->
            if (device.sn == sn) {
                target = device
            } else {
                device.pairedDevices?.forEach {
                    if (it.sn == sn) {
                        target = it
                    }
                }
            }
        }

        // Nothing is refreshed when the serial number is in no row.
        if (i != -1) {
            // For a paired 410-series device, only the nested row is refreshed when the nested list
            // is bound; otherwise the whole top-level row is rebound. The non-null payload makes
            // RecyclerView bind with payloads instead of doing a full rebind.
            if (target?.type?.is410Series() == true) {
                val recyclerView = adapter.getViewByPosition(i, R.id.list_rv)
                if (recyclerView == null) {
                    adapter.notifyItemChanged(i, "")
                } else {
                    val subAdapter = (recyclerView as RecyclerView).adapter as DeviceAdapter
                    // Continuing the example, C is at index 1 among A's paired devices, so only
                    // that nested row is notified; if it is not found, the whole top-level row is
                    // rebound.
                    val subpos: Int? = adapter.getItem(i)?.device?.pairedDevices?.indexOfFirst { it.sn == target?.sn }
                    if (subpos != null && subpos != -1) {
                        subAdapter.notifyItemChanged(subpos, "")
                    } else {
                        adapter.notifyItemChanged(i, "")
                    }
                }
            } else {
                adapter.notifyItemChanged(i, "")
            }
        }
    }

    private fun toLiveView(device: Device) {
        val currentTime = System.currentTimeMillis()
        // Launches only if more than 500 ms have passed since the last launch. Example: clicks at
        // t and t + 300 ms open one live view; lastClickTime changes only when a launch happens.
        if (currentTime - lastClickTime > 500) {
            LiveActivity.start(
                context = requireContext(),
                liveType = LiveType.LIVE,
                sn = device.sn,
                name = device.name,
                type = device.type,
                didDsk = device.didDsk,
                initStr = device.initString,
                supportFeature = if (device.isLegacyFirmware) 1 else 2
            )
            lastClickTime = currentTime
        }
    }

    private fun showOffSleepMode(device: Device) {
        // Only an owner can turn sleep off; others get an information dialog with just an OK
        // button.
        if (device.isOwned) {
            DialogHelper.show(
                context = requireContext(),
                message = getString(R.string.dialog_off_sleep_mode),
                positiveText = getString(R.string.dialog_action_ok),
                negativeText = getString(R.string.dialog_action_cancel),
                onPositive = { _ ->
                    context?.let { HudDialogFactory.create(it) }?.let { hud ->
                        deviceListViewModel.turnOffSleep(device) {
                            device.isSleep = false
                            adapter.notifyDataSetChanged()
                            hud.dismiss()
                        }
                    }
                }
            )
        } else {
            DialogHelper.show(
                context = requireContext(),
                message = getString(R.string.dialog_off_sleep_mode_tips),
                positiveText = getString(R.string.dialog_action_ok)
            )
        }
    }

    private fun toHelpPage(device: Device) {

        // Each listed device type opens its own help article; any other type opens a general
        // article.
        val url = when (device.type) {
            DeviceType.Y0310 -> "https://support.vendor.example/hc/en-us/articles/9133264213401"
            DeviceType.Y0210 -> "https://support.vendor.example/hc/en-us/articles/9133106580633"
            DeviceType.Y0410 -> "https://support.vendor.example/hc/en-us/articles/8938361248921"
            DeviceType.Y0510 -> "https://support.vendor.example/hc/en-us/articles/9133267255065"
            DeviceType.Y0910 -> "https://support.vendor.example/hc/en-us/articles/22849788880537"
            DeviceType.Y0110 -> "https://support.vendor.example/hc/en-us/articles/19406488057497"
            DeviceType.B0110 -> "https://support.vendor.example/hc/en-us/articles/19406579866265"
            DeviceType.B0210 -> "https://support.vendor.example/hc/en-us/articles/9133824338329"
            else -> "https://support.vendor.example/hc/en-us/articles/360039354792"
        }
        AdvancedWebViewActivity.start(requireContext(), url)
    }

    companion object {
        const val TAG = "DeviceListFragment"
        public fun newInstance(): DeviceListFragment {
            return DeviceListFragment()
        }
    }
}
