/*
 * Shows the store's products in a two-column grid and opens an item's storeUrl through
 * StoreWebViewActivity when it is tapped. onViewCreated builds the adapter, attaches listeners,
 * observes security mode changes and then loads once. Pull-to-refresh and those changes reload the
 * list through loadData, which fills the adapter from the view model. The binding exists only
 * between onCreateView and onDestroyView, so every access to it is null-safe.
 */
package com.belvivik.android.store.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.StoreViewModelHolder
import app.ui.binding.StoreListBinding

class StoreFragment : BaseFragment() {

    companion object {
        const val TAG = "StoreFragment"
        fun newInstance(): StoreFragment {
            return StoreFragment()
        }
    }

    /**
     * Scoped to the activity, so this fragment shares the view model instance with its host
     * activity.
     */
    private val viewModel: StoreListViewModel by activityViewModels()

    private var binding: StoreListBinding? = null
    private var deviceTypeAdapter: StoreDeviceAdapter? = null
    private fun initListener() {
        binding?.refreshLayout?.setOnRefreshListener { loadData() }
        // Must run after initView, because the click listener goes on the adapter that initView
        // creates.
        deviceTypeAdapter?.setOnItemClickListener { _, _, position -> onItemClick(position) }
    }

    private fun initView() {
        deviceTypeAdapter = StoreDeviceAdapter(mutableListOf())
        binding?.rv?.layoutManager = GridLayoutManager(context, 2)
        binding?.rv?.adapter = deviceTypeAdapter
    }

    private fun loadData() {
        // Both callbacks clear the spinner, and they reach the view only through the nullable
        // binding.
        binding?.refreshLayout?.isRefreshing = true
        viewModel.getProductList(
            onSuccess = {
                deviceTypeAdapter?.setNewData(it)
                binding?.refreshLayout?.isRefreshing = false
            },
            onError = {
                binding?.refreshLayout?.isRefreshing = false
                LogUtils.e(it)
            }
        )
    }

    private fun onItemClick(position: Int) {
        val item = deviceTypeAdapter?.getItem(position)
        // Tapping an item without a storeUrl does nothing.
        val data = item?.storeUrl ?: return
        val title = resources.getString(StringResources.main_title_store)
        StoreWebViewActivity.start(context, data, title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = StoreListBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not hold on to the destroyed view; later callbacks then
        // find a null binding and skip their view updates.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
        initDataObserve()
        loadData()
    }

    private fun initDataObserve() {
        // Tied to the view lifecycle, so the observer is removed with the view. Any security mode
        // change reloads the list.
        StoreViewModelHolder.securityModesChanged.observe(viewLifecycleOwner) { loadData() }
    }
}
