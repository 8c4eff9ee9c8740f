/*
 * Shows the user's payment subscriptions in a swipe-to-refresh list and lets them cancel one after
 * a confirmation dialog. onCreateView inflates the binding, builds the RecyclerView and adapter,
 * registers the refresh and LiveData listeners, then loads the list. The list lives in the shared
 * DeviceBoundStore.paymentList: the fetch and the cancel both hand it a new list, and the observer
 * re-renders the adapter from whatever it holds. Every Rx subscription is collected in
 * mDisposables.
 */
package com.belvivik.android.store.appmodule.submodule.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.belvivik.android.store.R
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.PaymentInfo
import com.belvivik.android.store.network.http.service.SubscriptionService
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.showHud

import databinding.PaymentSubscriptionBinding

import dialog.DialogHelper
import dialog.add

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import rx.ioToMain
import rx.retryOnError
import rx.withDefaults
import rx.withLoading

class PaymentSubscriptionFragment : BaseFragment() {
    companion object {
        const val TAG = "PaymentSubscriptionFragment"
    }

    private var binding: PaymentSubscriptionBinding? = null
    private lateinit var adapter: PaymentAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PaymentSubscriptionBinding.inflate(inflater, container, false)
        // setupView must run before setupListener and allPaymentList, because setData, reached
        // from the observer and the error path, uses the lateinit adapter that setupRecyclerView
        // creates.
        setupView()
        setupListener()
        allPaymentList()
        return binding!!.root
    }

    /**
     * showLoading only decides whether a non-empty cached list skips the request: with three
     * cached items the first load returns at once, while a swipe refresh passes false and always
     * fetches.
     */
    private fun allPaymentList(showLoading: Boolean = true) {
        // An already loaded list is reused unless a refresh asks for a new request
        DeviceBoundStore.paymentList.value?.let { list ->
            if (list.isNotEmpty() && showLoading) {
                return
            }
        }

        val disposable = SubscriptionService
            .allPayments()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .retryOnError()
            .ioToMain()
            .withDefaults()
            .doFinally {
                // doFinally clears the swipe indicator after success, error or disposal.
                showRefresh(false)
            }
            .subscribe({
                // A null result leaves the store unchanged.
                it?.let { list ->
                    DeviceBoundStore.paymentList.n(list)
                }
            }, {
                // On error the screen renders an empty list with its empty view, but the shared
                // store keeps its previous value.
                setData(ArrayList())
            })

        add(disposable, mDisposables)
    }

    private fun attemptCancelPayment(subscriptionId: String) {
        // If the fragment has no context, no dialog is shown and nothing is cancelled.
        context?.let { ctx ->
            DialogHelper.showConfirmDialog(
                ctx,
                getString(R.string.dialog_payment_cancel_title),
                getString(R.string.dialog_payment_cancel_message),
                positiveText = getString(R.string.dialog_action_ok),
                negativeText = getString(R.string.dialog_action_cancel),
                positiveClick = {
                    cancelPaymentSubscription(subscriptionId)
                },
                negativeClick = {
                }
            )
        }
    }

    /**
     * Uses requireContext for the loading indicator, so this throws if the fragment is no longer
     * attached when it runs.
     */
    private fun cancelPaymentSubscription(subscriptionId: String) {
        val disposable = SubscriptionService
            .cancelSubscription(subscriptionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(requireContext())
            .retryOnError()
            .subscribe({
                val liveData = DeviceBoundStore.paymentList
                // If the store holds no list yet, a successful cancel changes nothing on screen.
                liveData.value?.let { list ->
                    val newList = ArrayList<PaymentInfo>()
                    // Keeps every entry whose subscriptionId differs: cancelling b from [a, b, c]
                    // yields [a, c], and all duplicates of b are dropped.
                    for (paymentInfo in list) {
                        if (paymentInfo.subscriptionId != subscriptionId) {
                            newList.add(paymentInfo)
                        }
                    }
                    liveData.n(newList)
                }
            }, {
                // The server's error text is preferred, with the string resource used only when
                // the throwable has no message.
                val msg = it.message ?: getString(R.string.subscription_plans_cancel_failed)
                showHud(context, msg)
            })

        add(disposable, mDisposables)
    }

    private fun setData(data: List<PaymentInfo>) {
        adapter.setNewData(data)

        // Each empty list inflates a fresh empty view with the no-plans text and icon.
        if (data.isEmpty()) {
            val emptyView =
                View.inflate(context, R.layout.recycler_item_empty, null)
            val tvEmpty: TextView = emptyView.findViewById(R.id.tvEmpty)
            val ivEmpty: ImageView = emptyView.findViewById(R.id.ivEmpty)
            tvEmpty.text = getString(R.string.subscription_plans_no_plans)
            ivEmpty.setImageResource(R.drawable.svg_ic_empty_data)
            adapter.setEmptyView(emptyView)
        }
    }

    private fun setupListener() {
        binding?.swipeRefresh?.setOnRefreshListener {
            allPaymentList(false)
        }

        // The observer is bound to viewLifecycleOwner, so it stops delivering once the view is
        // destroyed.
        DeviceBoundStore.paymentList.observe(viewLifecycleOwner) { list ->
            setData(list)
        }
    }

    private fun setupRecyclerView() {
        binding?.recyclerView?.setHasFixedSize(true)
        binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = PaymentAdapter()
        adapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _: BaseQuickAdapter<*, *>, view: View, position: Int ->
            when (view.id) {
                R.id.removeBtn -> {
                    adapter.getItem(position)?.let {
                        // The !! throws if the tapped item has a null subscriptionId.
                        attemptCancelPayment(it.subscriptionId!!)
                    }
                }
            }
        }
        binding?.recyclerView?.adapter = adapter
    }

    private fun setupView() {
        setupRecyclerView()
    }

    private fun showRefresh(show: Boolean) {
        binding?.swipeRefresh?.isRefreshing = show
    }

    override fun initViews() {
        setTitle(getString(R.string.subscription_plans_title))
    }
}
