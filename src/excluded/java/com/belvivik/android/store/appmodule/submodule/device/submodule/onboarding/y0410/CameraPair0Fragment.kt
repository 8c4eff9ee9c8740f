/*
 * Shows the user's owned devices in a list and starts camera pairing for the one tapped. A tap
 * records the device in the activity-scoped CameraPairViewModel, requests a token by its serial,
 * then watches its P2P status. Success moves on to CameraPair1Fragment, and any failure hides the
 * loading state and shows the error. The list is filled from the view model's cached devices when
 * the view is created and is refetched whenever DeviceBoundStore reports a non-null value.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0410

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showMessage
import databinding.B0110Chime0Binding
import dialog.FragmentNavigator
import res.IdRes
import res.StringRes

class CameraPair0Fragment : BaseFragment() {

    private var _binding: B0110Chime0Binding? = null
    private val binding get() = _binding!!
    private var recyclerView: RecyclerView? = null
    private var adapterCamera: CameraPairAdapter? = null

    /**
     * Scoped to the activity so that the later pairing fragments see the same bound device and
     * token.
     */
    private val mCameraPairViewModel: CameraPairViewModel by activityViewModels()
    /**
     * Stores the device before the request so later steps can retry with viewModel.bindCamera. The
     * P2P step is chained only when the token request succeeds.
     */
    private fun createToken(device: Device?) {
        mCameraPairViewModel.setBindCamera(device)
        showLoading()
        mCameraPairViewModel.requestToken(device!!.sn, { bindCamera(device) }, {
            hideLoading()
            showMessage(context, it.toString())
        })
    }

    private fun goNext() {
        FragmentNavigator.navigate(parentFragmentManager, CameraPair1Fragment.newInstance(), IdRes.contentFrame)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = B0110Chime0Binding.inflate(inflater, container, false)
        // setupView must run before setupListener, because the click listener is attached to the
        // adapter that setupView creates.
        setupView()
        setupListener()
        return binding.root
    }

    override fun initViews() {
        setTitle(getString(StringRes.camera_title_0))
    }

    private fun refreshList() {
        showLoading()
        mCameraPairViewModel.fetchOwnedDevices({
            adapterCamera?.setNewData(it)
            hideLoading()
        }, {
            hideLoading()
        })
    }

    private fun setupListener() {
        adapterCamera?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                createToken(adapterCamera?.getItem(position) as Device?)
            }
        })

        // Tied to the view lifecycle, so refetches stop once the view is destroyed. Null values
        // are ignored.
        DeviceBoundStore.Instance.get().registerListener(viewLifecycleOwner) {
            if (it != null) {
                refreshList()
            }
        }
    }

    private fun setupView() {
        recyclerView = binding.recyclerView
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@CameraPair0Fragment.context)
            setHasFixedSize(true)
        }
        adapterCamera = CameraPairAdapter()
        recyclerView?.adapter = adapterCamera

        // Shows cached devices at once. refreshList replaces them after a fetch.
        adapterCamera?.setNewData(mCameraPairViewModel.getOwnedDevices())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        const val TAG = "CameraPair0Fragment"

        fun newInstance() =
            CameraPair0Fragment()
    }

    /**
     * Loading stays visible from the token request until the P2P status reports either success or
     * failure.
     */
    private fun bindCamera(device: Device) {
        mCameraPairViewModel.observeP2PStatus(device, {
            hideLoading()
            goNext()
        }, {
            hideLoading()
            showError(context, it)
        })
    }
}
