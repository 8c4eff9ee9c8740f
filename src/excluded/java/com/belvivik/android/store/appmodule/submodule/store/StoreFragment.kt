/*
 * Store tab that lists products in a two-column grid. Products come from a StoreViewModel shared
 * at activity scope. loadData is the only fetch path: it is called on view creation, on
 * pull-to-refresh and on each DeviceBoundStore refresh event, and it switches the swipe indicator
 * on and off. Tapping a cell opens its storeUrl in StoreWebViewActivity under the store title.
 */
package com.belvivik.android.store.appmodule.submodule.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.p_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.StoreWebViewActivity
import com.belvivik.android.store.other.util.DeviceBoundStore
import databinding.StoreBinding
import res.StringRes

/**
 * 专柜
 *
 */
class StoreFragment : BaseFragment() {
    companion object {
        const val TAG = "StoreFragment"

        fun newInstance(): StoreFragment {
            return StoreFragment()
        }
    }

    /**
     * Nulled in onDestroyView, so every later access goes through ?. and does nothing once the
     * view is gone, including loadProducts callbacks that arrive late.
     */
    private var binding: StoreBinding? = null
    /**
     * Scoped to the host activity, so the same instance outlives this fragment's view and is
     * shared with other fragments of that activity.
     */
    private val viewModel: StoreViewModel by activityViewModels()

    private var deviceTypeAdapter: StoreDeviceAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = StoreBinding.inflate(inflater, container, false)
        val view: View = binding!!.root
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run before initListener: the adapter is created there, and otherwise
        // initListener's ?. call would skip registering the item click handler.
        initView()
        initListener()
        initDataObserve()
        loadData()
    }

    private fun initDataObserve() {
        // 收到刷新事件后重新加载列表
        DeviceBoundStore.Instance.refreshEvents().observe(viewLifecycleOwner) {
            loadData()
        }
    }

    private fun initView() {
        deviceTypeAdapter = StoreDeviceAdapter(ArrayList())
        binding?.recyclerView?.layoutManager = GridLayoutManager(context, 2)
        binding?.recyclerView?.adapter = deviceTypeAdapter
    }

    private fun initListener() {
        binding?.swipeRefresh?.setOnRefreshListener { loadData() }
        deviceTypeAdapter?.setOnItemClickListener { _, _, position -> onItemClick(position) }
    }

    private fun loadData() {
        binding?.swipeRefresh?.isRefreshing = true
        // Both callbacks turn the indicator off. On success setNewData replaces the whole list
        // instead of appending to it.
        viewModel.loadProducts({ data ->
            deviceTypeAdapter?.setNewData(data)
            binding?.swipeRefresh?.isRefreshing = false
        }, { t ->
            binding?.swipeRefresh?.isRefreshing = false
            // The failure is passed as-is to p_2.j after the indicator stops.
            p_2.j(t)
        })
    }

    private fun onItemClick(position: Int) {
        val bean = deviceTypeAdapter?.getItem(position)
        // Items without a storeUrl do nothing when tapped.
        bean?.storeUrl?.let {
            StoreWebViewActivity.start(context, it, resources.getString(StringRes.main_title_store))
        }
    }
}
