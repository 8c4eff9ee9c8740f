/*
 * Lists the user's payment subscriptions with pull-to-refresh and lets each one be cancelled after
 * confirmation. The storeSettings LiveData in StoreViewModelHolder is what the list renders from.
 * Fetches and cancellations write into it, and the observer set in setupListener passes each new
 * value through setData to the adapter. On first display, a non-empty stored list is reused
 * instead of fetching. Cancelling goes from the remove button to a confirmation dialog, then the
 * cancel request, then removal of that entry from the stored list.
 */
package com.belvivik.android.store.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import app.ui.binding.PaymentSubscriptionBinding

import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.PaymentInfo
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.PurchaseApi
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.showToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PaymentSubscriptionFragment : BaseFragment() {

    companion object {
        const val TAG = "PaymentSubscriptionFragment"
    }

    /**
     * Set only between onCreateView and onDestroyView; once cleared, every binding?. access does
     * nothing, so late callbacks such as doFinally leave the destroyed view alone.
     */
    private var binding: PaymentSubscriptionBinding? = null

    private lateinit var adapter: PaymentAdapter

    override fun initViews() {

        setTitle(getString(StringResources.subscription_plans_title))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PaymentSubscriptionBinding.inflate(inflater, container, false)
        // setupView runs first because setData, reached through the observer, uses the lateinit
        // adapter.
        setupView()
        setupListener()
        allPaymentList()
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun setupView() {
        setupRecyclerView()
    }

    private fun setupListener() {

        // A pull gesture passes false, so the stored-list check is skipped and a network fetch
        // always happens.
        binding?.refreshLayout?.setOnRefreshListener {
            allPaymentList(false)
        }
        // Tied to the view lifecycle, and like any newly active LiveData observer it also receives
        // the value already stored, which is how a stored list appears without fetching.
        StoreViewModelHolder.instance.storeSettings.observe(viewLifecycleOwner) {
            @Suppress("UNCHECKED_CAST")
            setData(it as List<PaymentInfo>)
        }
    }

    private fun setupRecyclerView() {
        binding?.recyclerView?.setHasFixedSize(true)
        binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = PaymentAdapter()
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == ViewIds.removeBtn) {
                (adapter.getItem(position) as PaymentInfo?)?.let {
                    // The !! requires a non-null subscriptionId, and the id is only used once the
                    // dialog is confirmed.
                    attemptCancelPayment(it.subscriptionId!!)
                }
            }
        }
        binding?.recyclerView?.adapter = adapter
    }

    private fun allPaymentList(refresh: Boolean = true) {
        // With the default true, a stored list that is non-null and non-empty ends the call early,
        // while a null or empty one falls through to the fetch.
        if (refresh) {
            val cacheList = StoreViewModelHolder.instance.storeSettings.value
            if (!(cacheList as List<*>?).isNullOrEmpty())
                return
        }

        PurchaseApi.instance.fetchPurchases()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError().extractData().collectError().doFinally {
                showRefresh(false)
            }
            .subscribe({
                // Success only updates the shared LiveData and the observer renders it, a null
                // result keeps the previous value, and doFinally stops the spinner on success or
                // error.
                if (it != null)
                    StoreViewModelHolder.instance.storeSettings.value = it
            }, {
                // Errors render an empty list directly and leave the shared value unchanged, so
                // the next stored-list check still sees the earlier value.
                setData(arrayListOf())
            })
            .addToComposite(mDisposables)
    }

    private fun setData(data: List<PaymentInfo>) {
        adapter.setNewData(data)
        // The empty view is built and attached only when the new list is empty.
        if (data.isEmpty()) {
            val emptyView = View.inflate(context, LayoutResources.recycler_item_empty, null)
            val mTvEmpty = emptyView.findViewById<TextView>(ViewIds.tvEmpty)
            val mIvEmpty = emptyView.findViewById<ImageView>(ViewIds.ivEmpty)
            mTvEmpty.text = getString(StringResources.subscription_plans_no_plans)
            mIvEmpty.setImageResource(DrawableIds.svg_ic_empty_data)
            adapter.setEmptyView(emptyView)
        }
    }

    private fun showRefresh(isShow: Boolean) {
        binding?.refreshLayout?.isRefreshing = isShow
    }

    private fun attemptCancelPayment(paymentId: String) {
        context?.also {
            DialogUtils.instance.createDialog(
                it,
                getString(StringResources.dialog_payment_cancel_title),
                getString(StringResources.dialog_payment_cancel_message),
                positiveActionText = getString(StringResources.dialog_action_ok),
                negativeActionText = getString(StringResources.dialog_action_cancel),
                positiveAction = {
                    cancelPaymentSubscription(paymentId)
                },
                negativeAction = {
                }
            )
        }
    }

    private fun cancelPaymentSubscription(paymentId: String) {
        PurchaseApi.instance.cancelSubscription(paymentId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .subscribe({
                // On success the cancelled entry is filtered out, e.g. ids [a, b, c] with
                // paymentId b become [a, c], and assigning the value makes the observer re-render;
                // a null stored value is left as is.
                StoreViewModelHolder.instance.storeSettings.value?.let { list ->
                    StoreViewModelHolder.instance.storeSettings.value =
                        (list as List<PaymentInfo>).filter {
                            it.subscriptionId != paymentId
                        }
                }
            }, {
                // Shows the error's message, falling back to a fixed string when it has none.
                showToast(
                    context,
                    it.message ?: getString(StringResources.subscription_plans_cancel_failed)
                )
            }).addToComposite(mDisposables)
    }
}
