/*
 * Shows the user's owned devices in a list and pairs the one tapped: the device is stored in the
 * activity-scoped CameraPairViewModel, a token is requested for its sn, then the device is bound
 * and this screen is replaced by CameraPair1Fragment. The loading indicator stays up from the
 * token request until binding succeeds or either call fails. Because the view model is shared with
 * the activity, the next fragment can read the chosen device. The list is filled from
 * listOwnedDevices at creation and reloaded whenever the added-device LiveData emits a non-null
 * value.
 */
package com.belvivik.android.store.devices.onboarding.y0410

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.CameraPairBinding
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.showErrorToast

class CameraPair0Fragment : BaseFragment() {
    private var _binding: CameraPairBinding? = null
    /**
     * Throws if read before onCreateView inflates the layout or after onDestroyView clears it.
     */
    private val binding get() = _binding!!
    private val mCameraPairViewModel: CameraPairViewModel by activityViewModels()
    private var recyclerView: RecyclerView? = null
    private var adapterCamera: CameraPairAdapter? = null

    private fun createToken(device: Device?) {
        // Set before the network call so the next step can reuse it through the shared view model
        // even if token creation fails.
        mCameraPairViewModel.device = device
        showLoading()
        // On success the bind call is chained without hiding the loader, so one indicator spans
        // both requests; a null device throws here.
        mCameraPairViewModel.createToken(device!!.sn, {
            bindCamera(device)
        }, {
            hideLoading()
            showErrorToast(context, it)
        })
    }

    private fun bindCamera(device: Device) {
        mCameraPairViewModel.bindCamera(device, {
            hideLoading()
            goNext()
        }, {
            hideLoading()
            showErrorToast(context, it)
        })
    }

    private fun goNext() {
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            CameraPair1Fragment.newInstance(),
            ViewIds.contentFrame
        )
    }

    private fun refreshList() {
        showLoading()
        mCameraPairViewModel.refreshList({
            // Replaces the adapter's whole contents with the refreshed list.
            adapterCamera?.setNewData(it)
            hideLoading()
        }, {
            hideLoading()
        })
    }

    override fun initViews() {
        val title = getString(StringResources.camera_title_0)
        setTitle(title)
    }

    private fun setupListener() {
        adapterCamera?.setOnItemClickListener { adapter, view, position ->
            val device = adapterCamera?.getItem(position) as Device?
            createToken(device)
        }
        // Reload the device list whenever the store data changes
        StoreViewModelHolder.getAddedDeviceSn().observe(viewLifecycleOwner) {
            // Null emissions are skipped, so only a real added-device value triggers a reload.
            if (it == null) return@observe
            refreshList()
        }
    }

    private fun setupView() {
        recyclerView = binding.recyclerViewChime
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.setHasFixedSize(true)
        adapterCamera = CameraPairAdapter()
        recyclerView?.adapter = adapterCamera
        // Initial content comes straight from the view model, before any refresh.
        adapterCamera?.setNewData(mCameraPairViewModel.listOwnedDevices())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding must exist before setupView, and setupView must run before setupListener,
        // since the click listener is attached to the adapter created there.
        _binding = CameraPairBinding.inflate(inflater, container, false)
        setupView()
        setupListener()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held by the fragment.
        _binding = null
    }

    companion object {
        const val TAG = "CameraPair0Fragment"

        fun newInstance(): CameraPair0Fragment {
            return CameraPair0Fragment()
        }
    }
}
