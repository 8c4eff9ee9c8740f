/*
 * Shows the user's cloud-service subscription, trial offers and cloud-storage items, and lets the
 * user start a trial, buy cloud storage or change the cloud service. onCreateView inflates the
 * binding, builds both recycler adapters, wires pull-to-refresh and then calls loadData, which
 * stores the SubscriptionDesBean in sdBean and passes it to showData to fill the views and
 * adapters. sdBean also drives the action button: a missing transaction_id means nothing is
 * purchased yet. EventBus registration from onCreate to onDestroy lets a
 * BuyCloudStorageSuccessEvent trigger a reload, and each Rx chain is added to mDisposables.
 */
package com.belvivik.android.store.appmodule.submodule.account.subscriptionplans.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.R
import base.R as BaseR
import com.blankj.utilcode.util.TimeUtils
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.account.subscriptionplans.ui.adpter.SubscriptionCloudStorageAdapter
import com.belvivik.android.store.appmodule.submodule.account.subscriptionplans.ui.adpter.SubscriptionTrialsAdapter
import com.belvivik.android.store.model.bean.SubscriptionDesBean
import com.belvivik.android.store.model.bean.TrialsChildBean
import com.belvivik.android.store.model.eventbugevent.BuyCloudStorageSuccessEvent
import com.belvivik.android.store.network.http.service.SubscriptionService
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showMessage
import dialog.DialogHelper
import dialog.addTo
import databinding.NewPaymentSubscriptionBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxutils.handleError
import rxutils.rxRetry
import rxutils.rxTrackloading
import rxutils.withProgress

class NewPaymentSubscriptionFragment : BaseFragment() {
    companion object {
        const val TAG = "PaymentSubscriptionFragment"

        fun newInstance() = NewPaymentSubscriptionFragment()
    }

    /**
     * Assigned in onCreateView; every other access uses safe calls, so view updates are skipped
     * while it is null.
     */
    private var binding: NewPaymentSubscriptionBinding? = null
    /**
     * Last successful getSubscriptions result. While it is null,
     * sdBean?.cloud_service?.transaction_id is also null, so the action button takes the
     * not-purchased path.
     */
    private var sdBean: SubscriptionDesBean? = null
    /**
     * Both adapters are created in setupRecyclerView. onCreateView calls setupView before
     * loadData, so they exist before showData or startTrial use them.
     */
    private lateinit var trialsAdapter: SubscriptionTrialsAdapter
    private lateinit var cloudStorageAdapter: SubscriptionCloudStorageAdapter

    /**
     * Cancel the given subscription plan and remove it from the stored payment info.
     * @param [subscriptionId] The ID of the subscription plan to cancel.
     */
    private fun cancelPaymentSubscription(subscriptionId: String) {
        SubscriptionService.cancelSubscription(subscriptionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .withProgress(requireContext())
                .rxTrackloading()
                .subscribe( {
                    // On success the matching subscriptionId entries are removed by assigning a
                    // new filtered list to the LiveData. A null list is left unchanged.
                    val list = DeviceBoundStore.paymentInfoLiveData().value
                    if (list != null) {
                        DeviceBoundStore.paymentInfoLiveData().value = list.filterNot {
                            it.subscriptionId == subscriptionId
                        }
                    }
                }, {
                    // Falls back to a generic failure string when the throwable carries no
                    // message.
                    context.showMessage(it.message ?: getString(R.string.subscription_plans_cancel_failed))
                }).addTo(mDisposables)
    }

    private fun loadData() {
        // Matched by hideLoading in doFinally, which runs on success, error or disposal. That step
        // also stops the swipe-refresh spinner.
        showLoading()
        SubscriptionService.getSubscriptions("android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .rxTrackloading()
                .handleError()
                .rxRetry()
                .doFinally {
                    hideLoading()
                    showRefresh(false)
                }
                .subscribe( {
                    // sdBean must be set before showData, because showData checks sdBean rather
                    // than its bean argument for transaction_id.
                    sdBean = it
                    showData(it)
                }, {
                    toast(it.toString())
                }).addTo(mDisposables)
    }

    private fun setupView() {
        setupRecyclerView()
        binding?.actionButton?.setOnClickListener {
            // With no transaction_id the user goes to the purchase flow. Otherwise
            // ChangeCloudSeviceFragment replaces contentFrame and goes on the back stack under its
            // simple class name, so Back returns to this screen.
            if (sdBean?.cloud_service?.transaction_id == null) {
                notPurchased()
            } else {
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        BaseR.anim.slide_right_in,
                        BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in,
                        BaseR.anim.slide_right_out
                    )
                    .replace(R.id.contentFrame, ChangeCloudSeviceFragment::class.java, null, ChangeCloudSeviceFragment::class.java.simpleName)
                    .setReorderingAllowed(true)
                    .addToBackStack(ChangeCloudSeviceFragment::class.java.simpleName)
                    .commit()
            }
        }
    }

    private fun notPurchased() {
        // The comparison is true only for a non-null, empty device_records list. For example, []
        // shows the confirmation dialog first, while null (or a null sdBean or cloud_service)
        // launches the purchase directly.
        if (sdBean?.cloud_service?.device_records?.isEmpty() == true) {
            // No dialog is shown when the fragment has no context.
            context?.let { ctx ->
                DialogHelper.showDialog(
                        ctx,
                        content = getString(R.string.subscription_cloud_tips2),
                        okString = getString(R.string.dialog_action_yes),
                        cancelString = getString(R.string.dialog_action_cancel),
                        okAction = {
                            BuyCloudStorageActivity.launch(context, "", 0)
                        }
                )
            }
        } else {
            BuyCloudStorageActivity.launch(context, "", 0)
        }
    }

    private fun showData(bean: SubscriptionDesBean) {
        binding?.apply {
            // This name is overwritten by the get-started text when no transaction_id exists, so
            // the service name appears only for a purchased service.
            cloudServiceName.text = bean.cloud_service.name
            if (sdBean?.cloud_service?.transaction_id == null) {
                cloudServiceName.text = getString(R.string.subscription_plans_get_started)
                dateText.visibility = View.GONE
            } else {
                dateText.visibility = View.VISIBLE
                // Service start and end are in seconds
                dateText.text = "${
                    TimeUtils.millis2String(bean.cloud_service.start * 1000, "yyyy/MM/dd")
                } - ${TimeUtils.millis2String(bean.cloud_service.end * 1000, "yyyy/MM/dd")}"
            }

            // in_trial items come first, then eligible ones. The container is hidden only when
            // both lists are empty. The same order feeds the adapter below.
            val list = bean.trials.in_trial + bean.trials.eligible
            if (list.isEmpty()) {
                trialsContainer.visibility = View.GONE
            } else {
                trialsContainer.visibility = View.VISIBLE
            }
            // The title and its container are always shown or hidden together.
            if (bean.cloud_storage.isEmpty()){
                cloudStorageTitle.visibility = View.GONE
                cloudStorageContainer.visibility = View.GONE
            } else {
                cloudStorageTitle.visibility = View.VISIBLE
                cloudStorageContainer.visibility = View.VISIBLE
            }
        }

        // Adapters get new data even while their containers are hidden.
        trialsAdapter.setNewData(bean.trials.in_trial + bean.trials.eligible)
        cloudStorageAdapter.setNewData(bean.cloud_storage)
    }

    private fun setupRecyclerView() {
        binding?.trialsRecycler?.layoutManager = LinearLayoutManager(context)
        trialsAdapter = SubscriptionTrialsAdapter()
        trialsAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.startTrialTv) {
                trialsAdapter.getItem(position)?.let {
                    startTrial(it)
                }
            }
        }
        binding?.trialsRecycler?.adapter = trialsAdapter
        binding?.cloudStorageRecycler?.layoutManager = LinearLayoutManager(context)
        cloudStorageAdapter = SubscriptionCloudStorageAdapter()
        binding?.cloudStorageRecycler?.adapter = cloudStorageAdapter
    }

    private fun startTrial(bean: TrialsChildBean) {
        // Subscribes the trial by its sn. On success the item's end is updated in place, and the
        // whole list is redrawn because the position is not kept.
        SubscriptionService.subscribeTrial(bean.sn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .withProgress(requireContext())
                .rxTrackloading()
                .handleError()
                .rxRetry()
                .subscribe( {
                    bean.end = it.end
                    trialsAdapter.notifyDataSetChanged()
                }, {
                    context.showError(it)
                }).addTo(mDisposables)
    }

    /**
     * Delivered on the main thread because loadData touches the loading and refresh views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun buyCloudStorageSuccessEvent(event: BuyCloudStorageSuccessEvent) {
        loadData()
    }

    // --------------------------------------------------------------------------------------------
    // region Life cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This registration lasts from onCreate to onDestroy, which covers the time the view may
        // be destroyed. Loads started then hit the null-safe binding calls.
        EventBus.getDefault().register(this)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = NewPaymentSubscriptionBinding.inflate(inflater, container, false)

        // Order matters: setupView creates the adapters before loadData can deliver data to
        // showData.
        setupView()
        setupListener()
        initDataObserve()
        loadData()

        // Non-null here because binding was assigned just above.
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initViews() {
        title = getString(R.string.subscription_plans_title)
    }
    // endregion

    // --------------------------------------------------------------------------------------------
    // region Data observe

    private fun initDataObserve() {
    }
    // endregion

    // --------------------------------------------------------------------------------------------
    // region Widget callback
    private fun setupListener() {
        // Pull-to-refresh reloads everything. The spinner is cleared by showRefresh(false) in
        // loadData's doFinally, on success or error.
        binding?.refreshLayout?.setOnRefreshListener {
            loadData()
        }
    }

    // endregion

    // --------------------------------------------------------------------------------------------
    // region Internal method

    private fun showRefresh(isRefresh: Boolean) {
        binding?.refreshLayout?.isRefreshing = isRefresh
    }

    // endregion
}
