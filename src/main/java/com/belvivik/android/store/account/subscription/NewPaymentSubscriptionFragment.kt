/*
 * Runs the account subscription screen: it fetches the "android" platform config and fills a
 * cloud-service summary, a trial list and a cloud-storage list from the result. The fetched
 * SubscriptionDesBean is kept in sdBean, and the cloud-service click handler reads it to choose
 * between the purchase flow and ChangeCloudServiceFragment. Pull-to-refresh and a
 * BuyCloudStorageSuccessEvent posted on EventBus both rerun loadData. Starting a trial updates
 * that item's end time in place. Each network subscription is added to mDisposables.
 */
package com.belvivik.android.store.account.subscription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.TimeUtils
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.PaymentInfo
import com.belvivik.android.store.model.bean.SubscriptionDesBean
import com.belvivik.android.store.model.bean.TrialsChildBean
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.PurchaseApi
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import app.ui.binding.SubscriptionNewBinding
import com.belvivik.android.store.model.eventbugevent.BuyCloudStorageSuccessEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
 * 订阅
 */
class NewPaymentSubscriptionFragment : BaseFragment() {

    companion object {
        const val TAG = "PaymentSubscriptionFragment"

        fun create(): NewPaymentSubscriptionFragment {
            return NewPaymentSubscriptionFragment()
        }
    }

    /**
     * Null until onCreateView inflates it; every view access goes through safe calls, so a
     * callback that fires without a binding changes nothing.
     */
    private var binding: SubscriptionNewBinding? = null
    /**
     * Last config loaded without error. While it is still null, the click handler finds no
     * transaction_id and takes the purchase path.
     */
    private var sdBean: SubscriptionDesBean? = null
    /**
     * Created in setupRecyclerView; showData and startTrial use it, so setupView must run before
     * any load result arrives.
     */
    lateinit var trialsAdapter: SubscriptionTrialsAdapter
    private lateinit var cloudStorageAdapter: SubscriptionCloudStorageAdapter

    /**
     * On success it reads the store settings value, keeps it only if it casts to a
     * List<PaymentInfo>, and writes back the entries whose subscriptionId differs. For example,
     * ids [a, b] with "a" cancelled become [b]. Any other value is left untouched. On failure it
     * shows the error message, or the fallback string if there is none.
     */
    private fun cancelPaymentSubscription(subscriptionId: String) {
        var disposable = PurchaseApi.instance.cancelSubscription(subscriptionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext()).checkError().subscribe({
                val settings = StoreViewModelHolder.getStoreSettings()
                (settings.value as? List<PaymentInfo>)
                    ?.filter { it.subscriptionId != subscriptionId }?.let {
                        settings.value = it
                    }
            }, {
                showToast(
                    context,
                    it.message ?: getString(StringResources.subscription_plans_cancel_failed)
                )
            })
        disposable.addToComposite(mDisposables)
    }

    /**
     * The loading view is shown here and hidden in doFinally. doFinally also stops the
     * pull-to-refresh spinner, so both indicators clear on success and on error alike.
     */
    private fun loadData() {
        showLoading()
        val disposable = PurchaseApi.instance.fetchPlatformConfig("android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .doFinally {
                hideLoading()
                showRefresh(false)
            }
            .subscribe({
                // Stored before showData so that later clicks see the same config that is on
                // screen.
                sdBean = it
                showData(it)
            }) {
                toast(it.toString())
            }
        disposable.addToComposite(mDisposables)
    }

    private fun notPurchased() {
        // Comparing with == true turns a null bean or a null record list into false. Only a
        // present but empty device_records list asks for confirmation first; every other case
        // opens BuyCloudStorageActivity directly.
        if (sdBean?.cloud_service?.device_records?.isEmpty() == true) {
            context?.let {
                DialogUtils.instance.createDialog(
                    it,
                    null,
                    getString(StringResources.subscription_cloud_tips2),
                    null,
                    getString(StringResources.dialog_action_yes),
                    getString(StringResources.dialog_action_cancel),
                    { _ ->
                        BuyCloudStorageActivity.start(context, "", 0)
                    },
                    null,
                    null,
                    false,
                    false,
                    false,
                    null,
                    false
                )
            }

        } else {
            BuyCloudStorageActivity.start(context, "", 0)
        }
    }

    private fun setupRecyclerView() {
        binding?.trialRv?.layoutManager = LinearLayoutManager(context)
        trialsAdapter = SubscriptionTrialsAdapter()
        // Only taps on the start-trial view act. If getItem returns null for the position, nothing
        // happens.
        trialsAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == ViewIds.startTrialTv) {
                trialsAdapter.getItem(position)?.let {
                    startTrial(it)
                }
            }
        }
        binding?.trialRv?.adapter = trialsAdapter

        binding?.cloudStorageRv?.layoutManager = LinearLayoutManager(context)
        cloudStorageAdapter = SubscriptionCloudStorageAdapter()
        binding?.cloudStorageRv?.adapter = cloudStorageAdapter
    }

    private fun setupView() {
        setupRecyclerView()

        binding?.cloudServiceCl?.setOnClickListener {
            // No transaction_id means no cloud service is held, so the user goes to the buy flow.
            // Otherwise ChangeCloudServiceFragment replaces contentFrame and is added to the back
            // stack, so Back returns here.
            if (sdBean?.cloud_service?.transaction_id == null) {
                notPurchased()
            } else {
                val fragment = parentFragmentManager
                val transaction = fragment.beginTransaction()
                // The arguments are, in order, enter, exit, pop-enter and pop-exit, so going back
                // plays the mirrored slide.
                transaction.setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                transaction.replace(
                    ViewIds.contentFrame,
                    ChangeCloudServiceFragment::class.java,
                    null,
                    ChangeCloudServiceFragment::class.java.simpleName
                )
                transaction.setReorderingAllowed(true)
                transaction.addToBackStack(ChangeCloudServiceFragment::class.java.simpleName)
                transaction.commit()
            }
        }
    }

    private fun showData(bean: SubscriptionDesBean) {
        // This name is overwritten below when there is no transaction_id.
        binding?.deviceNameTv?.text = bean.cloud_service.name

        if (sdBean?.cloud_service?.transaction_id == null) {
            binding?.deviceNameTv?.text =
                getString(StringResources.subscription_plans_get_started)

            binding?.timeTv?.visibility = View.GONE
        } else {
            binding?.timeTv?.visibility = View.VISIBLE

            // Start and end are multiplied by 1000 before formatting, so they are treated as
            // seconds; for example 86400 becomes 86400000 ms. Both are formatted as yyyy/MM/dd and
            // joined with " - ".
            binding?.timeTv?.text =
                TimeUtils.millis2String(
                    bean.cloud_service.start * 1000,
                    "yyyy/MM/dd"
                ) + " - " + TimeUtils.millis2String(
                    bean.cloud_service.end * 1000,
                    "yyyy/MM/dd"
                )
        }

        // In-trial items are added before eligible ones, so running trials are listed first.
        val list = mutableListOf<TrialsChildBean>().apply {
            addAll(bean.trials.in_trial)
            addAll(bean.trials.eligible)
        }

        // The trial header and tip are hidden when both lists are empty, but the adapter still
        // receives the empty list below.
        if (list.isEmpty()) {
            binding?.trialTv?.visibility = View.GONE
            binding?.trialTip?.visibility = View.GONE
        } else {
            binding?.trialTv?.visibility = View.VISIBLE
            binding?.trialTip?.visibility = View.VISIBLE
        }

        val cloudStorages = bean.cloud_storage
        // The same rule applies to the storage section: its header and tips are shown only when
        // there is at least one entry.
        if (cloudStorages.isEmpty()) {
            binding?.cloudStorageTv?.visibility = View.GONE
            binding?.cloudStorageTipsTv?.visibility = View.GONE
        } else {
            binding?.cloudStorageTv?.visibility = View.VISIBLE
            binding?.cloudStorageTipsTv?.visibility = View.VISIBLE
        }
        trialsAdapter.setNewData(list)
        cloudStorageAdapter.setNewData(cloudStorages)
    }

    private fun startTrial(bean: TrialsChildBean) {
        var disposable = PurchaseApi.instance.fetchSubscription(bean.sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({
                // The bean is the adapter's own item, so changing end and then refreshing the
                // whole list shows the new end date without reloading.
                bean.end = it.end
                trialsAdapter.notifyDataSetChanged()
            }) {
                showErrorToast(context, it)
            }
        disposable.addToComposite(mDisposables)
    }

    private fun setupListener() {
        binding?.refreshLayout?.setOnRefreshListener {
            loadData()
        }
    }

    private fun showRefresh(isShow: Boolean) {
        // Also called with false from loadData's doFinally to stop a spinner started by a swipe.
        binding?.refreshLayout?.isRefreshing = isShow
    }

    /// 监听新商品购买成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun buyCloudStorageSuccessEvent(event: BuyCloudStorageSuccessEvent) {
        // Runs on the main thread because of ThreadMode.MAIN, and it reloads the whole config so
        // the newly bought storage appears.
        loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts from onCreate to onDestroy, which is longer than the view, so events
        // can arrive while binding has no view.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SubscriptionNewBinding.inflate(inflater, container, false)
        // setupView creates the adapters and must come before loadData, whose result is passed to
        // them.
        setupView()
        setupListener()

        initDataObserve()

        loadData()

        // binding was assigned just above, so this non-null assertion holds.
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here matches the registration in onCreate and stops events being delivered
        // to a destroyed fragment.
        EventBus.getDefault().unregister(this)
    }

    private fun initDataObserve() {
    }

    override fun initViews() {
        setTitle(getString(StringResources.subscription_plans_title))
    }

}
