/*
 * Lets the user choose which devices, identified by serial number, the cloud storage subscription
 * covers, up to a device limit. onCreateView builds the list and listeners and then calls
 * loadData, which fetches the subscription description on an IO thread. showData then stores the
 * transaction id and limit and fills the adapter with rows built by the activity-scoped view
 * model. save sends the chosen serial numbers with that transaction id and navigates back on
 * success. An EventBus registration from onCreate to onDestroy makes a purchase-success event
 * trigger a fresh load.
 */
package com.belvivik.android.store.appmodule.submodule.account.subscriptionplans.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.account.subscriptionplans.ui.adpter.ChangeNumberOfDevicesAdapter
import com.belvivik.android.store.model.bean.DeviceRecordSelectBean
import com.belvivik.android.store.model.bean.SubscriptionDesBean
import com.belvivik.android.store.model.eventbugevent.BuyCloudStorageSuccessEvent
import com.belvivik.android.store.network.http.service.SubscriptionService
import com.belvivik.android.store.other.util.showHudMessage
import databinding.ChangeCloudSeviceBinding
import dialog.DialogHelper
import dialog.DisposableUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import res.StringRes
import rx.RxUtils
import viewmodel.CloudServiceViewModel

class ChangeCloudSeviceFragment : BaseFragment() {
    private var binding: ChangeCloudSeviceBinding? = null
    private val viewModel: CloudServiceViewModel by activityViewModels()
    private lateinit var adapter: ChangeNumberOfDevicesAdapter
    private var subscriptionBean: SubscriptionDesBean? = null
    /**
     * Maximum number of selectable rows; it stays 0 until showData copies it from the response, so
     * until then the check in setupView turns away every new selection.
     */
    private var deviceLimit = 0
    /**
     * Assigned only in showData, from the response's transaction_id or an empty string when that
     * is null, and read by save.
     */
    private lateinit var transactionId: String

    private fun hintDialog(msg: String) {
        context?.let {
            DialogHelper.showDialog(it, message = msg, positiveText = getString(StringRes.dialog_action_ok))
        }

    }


    private fun loadData() {
        showLoading()
        val single = SubscriptionService.getSubscriptionDes("android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // The request passes through checkResponse, mapData and handleError in that order, and
        // doFinally hides the loading indicator after both success and error.
        RxUtils.handleError(RxUtils.mapData(RxUtils.checkResponse(single)))
            .doFinally(this::hideLoading)
            .subscribe({ subscriptionDesBean: SubscriptionDesBean ->
                subscriptionBean = subscriptionDesBean
                showData(subscriptionDesBean)
            }, { e1 ->
                val m = e1.toString()
                toast(m)
            }).let { DisposableUtils.add(it, mDisposables) }
    }


    private fun save() {
        val data = adapter.data
        // Only rows flagged seletct are sent, as the list of their data.sn values.
        val selectBeans = data.filter { deviceRecordSelectBean: DeviceRecordSelectBean -> deviceRecordSelectBean.seletct }
        val single = SubscriptionService.updateCloudServiceDevices(
            selectBeans.map { deviceRecordSelectBean: DeviceRecordSelectBean -> deviceRecordSelectBean.data.sn },
            transactionId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // The request is wrapped by withLoading and then checkResponse; on error the exception
        // message is shown, or the update-failed string when the message is null.
        RxUtils.checkResponse(RxUtils.withLoading(single, requireContext()))
            .subscribe(
                {
                    navBack()
                }
            ) { e ->
                showHudMessage(context, e.message ?: getString(StringRes.change_cloud_sevice_update_failed))
            }
            .let { DisposableUtils.add(it, mDisposables) }
    }

    private fun setupListener() {
        binding?.saveButton?.setOnClickListener { save() }
        binding?.buyButton?.setOnClickListener {
            if (subscriptionBean?.cloud_service?.platform == "") {
                hintDialog(getString(StringRes.change_cloud_sevice_tips2))
                return@setOnClickListener
            }
            if (subscriptionBean?.cloud_service?.platform == "") {
                hintDialog(getString(StringRes.change_cloud_sevice_tips4))
                return@setOnClickListener
            }
            // A reload after buying depends on a BuyCloudStorageSuccessEvent reaching
            // buyCloudStorageSuccessEvent below.
            BuyCloudStorageActivity.start(context, "", 0, 1)
        }
    }

    private fun setupView() {
        binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = ChangeNumberOfDevicesAdapter().apply {
            setOnItemClickListener { _, _, position ->
                val item = getItem(position) ?: return@setOnItemClickListener
                // The limit applies only when turning a row on, and deselecting always goes
                // through; with deviceLimit 3 and three rows selected, tapping a fourth shows
                // tips3 formatted with 3 and leaves that row off.
                if (item.seletct.not()) {
                    //检查选择数量
                    val selected = data.filter {
                        it.seletct
                    }
                    if (selected.size >= deviceLimit && item.seletct.not()) {
                        toast(getString(StringRes.change_cloud_sevice_tips3).format(deviceLimit))
                        return@setOnItemClickListener
                    }
                }
                // The flag is changed on the row object itself, and notifyItemChanged redraws only
                // that position.
                item.seletct = !item.seletct
                notifyItemChanged(position)
            }
        }
        binding?.recyclerView?.adapter = adapter
    }

    override fun initViews() {
        setTitle(getString(StringRes.subscription_plans_title))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration follows the fragment lifecycle, not the view's, so events are delivered
        // between onCreate and onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ChangeCloudSeviceBinding.inflate(inflater, container, false)

        // setupView must run before loadData because the success path reaches adapter.setNewData
        // through showData.
        setupView()
        setupListener()
        initDataObserve()
        loadData()
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initDataObserve() {

    }

    private fun showData(data: SubscriptionDesBean) {
        transactionId = data.cloud_service.transaction_id ?: ""
        deviceLimit = data.cloud_service.device_limit
        // The format arguments are the already-selected count, then the limit twice; for example,
        // 1 selected with a limit of 2 fills the template with 1, 2, 2.
        binding?.tipsText?.text = String.format(getString(StringRes.change_cloud_sevice_tips), data.cloud_service.selected_sns.size, data.cloud_service.device_limit, data.cloud_service.device_limit)
        binding?.buyButton?.visibility = View.VISIBLE
        // The view model receives both the device records and the selected serial numbers and
        // returns the rows that replace the adapter's data.
        val list = viewModel.buildDeviceList(data.cloud_service.device_records, data.cloud_service.selected_sns)
        adapter.setNewData(list)
    }

    
    /**
     * EventBus calls this on the main thread, and re-fetching replaces the stored bean, limit,
     * transaction id and rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) 
    fun buyCloudStorageSuccessEvent(event: BuyCloudStorageSuccessEvent) {
        loadData()
    }
}
