/*
 * Shows the user's cloud-service subscription, lets them pick which devices it covers, and saves
 * that choice. onCreateView builds the device list and then starts loadData. loadData fetches the
 * platform config for "android", and showData stores the transaction id and device limit and fills
 * the adapter. The click listener enforces the device limit while rows are toggled. save sends the
 * selected serial numbers with the stored transaction id. A BuyCloudStorageSuccessEvent from the
 * EventBus reloads everything.
 */
package com.belvivik.android.store.account.subscription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.SubscriptionDesBean
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.PurchaseApi
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showToast
import app.ui.binding.ChangeCloudServiceBinding
import com.belvivik.android.store.model.eventbugevent.BuyCloudStorageSuccessEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChangeCloudServiceFragment : BaseFragment() {

    /**
     * Scoped to the hosting activity; here it only merges device records with the already selected
     * serials.
     */
    private val viewModel: DeviceRecordSelector by activityViewModels()

    private var binding: ChangeCloudServiceBinding? = null

    private lateinit var adapter: ChangeNumberOfDevicesAdapter

    /**
     * Stays 0 until showData runs. With 0, the check selected.size >= deviceLimit is true for any
     * unselected row, so no row can be selected yet.
     */
    private var deviceLimit = 0

    /**
     * Assigned only in showData, so save needs a successful load first; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var transactionId: String

    /**
     * Null until a load succeeds; the changeNumberTv click reads the purchase platform from it.
     */
    private var subscriptionBean: SubscriptionDesBean? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ChangeCloudServiceBinding.inflate(inflater, container, false)
        // setupView must run before loadData, because showData calls adapter.setNewData on the
        // lateinit adapter.
        setupView()
        initDataObserve()
        loadData()
        return binding!!.root
    }

    override fun initViews() {
        setNavigationBarTitle(getString(R.string.subscription_plans_title))
    }

    override fun initListeners() {

        setActionText(getString(R.string.button_action_save))
        setActionListener {
            save()
        }

        binding?.changeNumberTv?.setOnClickListener {
            // Subscriptions bought on "ios" or "web" only get an explanatory dialog. Any other
            // platform, or no data yet, opens BuyCloudStorageActivity.
            if (subscriptionBean?.cloud_service?.platform == "ios") {
                hintDialog(getString(R.string.change_cloud_sevice_tips2))
            } else if (subscriptionBean?.cloud_service?.platform == "web"){
                hintDialog(getString(R.string.change_cloud_sevice_tips4))
            } else {
                BuyCloudStorageActivity.start(context, "", 0, 1)
            }
        }
    }

    private fun hintDialog(message: String) {
        // The dialog is skipped when the fragment is no longer attached to a context.
        context?.let {
            DialogUtils.instance.createDialog(
                context = it,
                message = message,
                positiveActionText = getString(R.string.dialog_action_ok)
            )
        }
    }

    private fun initDataObserve() {}

    private fun loadData() {

        showLoading()
        // The request runs on the io scheduler and is observed on the main thread. doFinally hides
        // the loading state on both success and error, and the error handler toasts the
        // throwable's toString.
        val disposable = PurchaseApi.instance.fetchPlatformConfig("android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .showLoadingHUD(requireContext())
            .doFinally {
                hideLoading()
            }
            .subscribe({
                this.subscriptionBean = it
                showData(it!!)
            }, {
                toast(it.toString())
            })
        disposable.addToComposite(mDisposables)
    }

    private fun save() {
        // Serial numbers of the checked rows, in adapter order; an empty list is sent as-is.
        val selected = adapter.data.filter { it.seletct }.map { it.data.sn }
        var disposable = PurchaseApi.instance.verifyPurchase(
            selected,
            transactionId,
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())

        disposable = disposable.checkError()

        disposable.subscribe({
            navBack()
        }, {
            // On success the screen navigates back. On failure the server message is shown, or a
            // generic failure text when the throwable has no message.
            showToast(getContext(), it.message ?: getString(R.string.change_cloud_sevice_update_failed))
        }).addToComposite(mDisposables)
    }

    private fun setupView() {
        // 设备列表
        binding?.deviceListRv?.layoutManager = LinearLayoutManager(context)
        adapter = ChangeNumberOfDevicesAdapter()
        // Tapping a row toggles its selection. Only adding a row is limited, so deselecting is
        // always allowed.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            val selected = adapter.data.filter { it.seletct }

            // Example: with deviceLimit 2 and two rows checked, tapping a third unchecked row
            // shows the tip with 2 and changes nothing, while tapping a checked row unchecks it.
            if (selected.size >= deviceLimit && !item.seletct) {
                toast(String.format(getString(R.string.change_cloud_sevice_tips3), deviceLimit))
                return@setOnItemClickListener
            }

            item.seletct = !item.seletct
            // Rebinds just this row so its checkbox shows the new state.
            adapter.notifyItemChanged(position)
        }
        binding?.deviceListRv?.adapter = adapter
    }

    private fun showData(subscriptionBean: SubscriptionDesBean) {
        // A null transaction id becomes an empty string, so transactionId is always initialised
        // after this call.
        this.transactionId = subscriptionBean.cloud_service.transaction_id ?: ""
        this.deviceLimit = subscriptionBean.cloud_service.device_limit
        // The tip string takes three arguments: the current number of selected serials, then
        // device_limit twice.
        binding?.numberTv?.text = String.format(
                getString(R.string.change_cloud_sevice_tips),
                subscriptionBean.cloud_service.selected_sns.size,
                subscriptionBean.cloud_service.device_limit,
                subscriptionBean.cloud_service.device_limit
            )
        // The change button appears only after data arrives, so its click normally sees a loaded
        // subscriptionBean.
        binding?.changeNumberTv?.visibility = View.VISIBLE

        val dataList = viewModel.buildSelectList(
            recordList = subscriptionBean.cloud_service.device_records,
            selectedList = subscriptionBean.cloud_service.selected_sns
        )
        adapter.setNewData(dataList)
    }

    /**
     * Delivered on the main thread. The reload replaces the adapter data, discarding any unsaved
     * toggles.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun buyCloudStorageSuccessEvent(event: BuyCloudStorageSuccessEvent) {
        loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration spans onCreate to onDestroy, longer than the view's lifetime, and the
        // unregister in onDestroy pairs with it.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
