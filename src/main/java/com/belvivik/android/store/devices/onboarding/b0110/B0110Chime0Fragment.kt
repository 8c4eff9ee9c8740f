/*
 * Lists the user's owned devices and starts pairing the one they tap. A tap stores the device in
 * the activity-scoped B0110ChimeViewModel, requests a token for its serial and, on success, binds
 * the device. After binding, the next screen depends on the device type. A loading indicator stays
 * up from the token request until the bind finishes or either step fails. The list is reloaded
 * whenever the app-wide added-device serial emits a non-null value.
 */
package com.belvivik.android.store.devices.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import app.ui.binding.CameraPairBinding
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.showErrorToast

class B0110Chime0Fragment : BaseFragment() {

    companion object {
        const val TAG = "CameraPair0Fragment"
        fun newInstance() = B0110Chime0Fragment()
    }

    /**
     * Scoped to the activity, so the device and token state set here are the same instance
     * B0110Chime1Fragment reads in the next step.
     */
    private val mCameraPairViewModel: B0110ChimeViewModel by activityViewModels()

    /*
    private value*/

    private var _binding: CameraPairBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that window.
     */
    private val binding: CameraPairBinding get() = _binding!!
    private var adapterCamera: CameraPairAdapter? = null
    private var recyclerView: RecyclerView? = null

    /*
    initiate Data*/

    override fun initDataObserves() {
        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed; null emissions
        // are ignored.
        StoreViewModelHolder.instance.addedDeviceSn.observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer
            refreshList()
        })
    }

    /*
    initiate View*/

    override fun initViews() {
        setTitle(getString(StringResources.b0110_choose_doorbell))
        recyclerView = this.binding.recyclerViewChime
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.setHasFixedSize(true)
        adapterCamera = CameraPairAdapter()
        recyclerView?.adapter = adapterCamera
        // Fills the list straight from getOwnedDevices; later reloads replace it through
        // refreshList.
        adapterCamera?.setNewData(mCameraPairViewModel.getOwnedDevices())
    }

    override fun initListeners() {
        // The safe call means no listener is attached unless initViews has already created the
        // adapter.
        adapterCamera?.setOnItemClickListener { _: BaseQuickAdapter<*, *>?, _: View?, position: Int ->
            val device = adapterCamera?.getItem(position)
            createToken(device)
        }
    }

    /*
    private method*/

    private fun createToken(device: Device?) {
        // Stored before the request so later steps can pick up the chosen device from the shared
        // view model.
        mCameraPairViewModel.device = device
        showLoading()
        // device!! throws if getItem gave null; on success loading is not hidden here, because
        // bindCamera's callbacks hide it.
        mCameraPairViewModel.createToken(device!!.sn, {
            bindCamera(device)
        }, {
            hideLoading()
            showErrorToast(context, it)
        })
    }

    private fun refreshList() {
        showLoading()
        mCameraPairViewModel.refreshList({
            adapterCamera?.setNewData(it)
            hideLoading()
        }, {
            hideLoading()
        })
    }

    private fun bindCamera(device: Device?) {
        mCameraPairViewModel.bindCamera(device, {
            hideLoading()
            // Only Y0110 goes to the next chime step; any other type, or a null device, goes to
            // base-station binding.
            if (device?.type == DeviceType.Y0110){
                goNext()
            }else{
                goBindBasestation()
            }
        }, {
            hideLoading()
            showErrorToast(context, it)
        })
    }

    private fun goNext() {
        toNextFragment(B0110Chime1Fragment.newInstance())
    }

    private fun goBindBasestation() {
        toNextFragment(B0110BindBasestation1Fragment.create())
    }

    /*
    lifecycle*/

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = CameraPairBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference stops the fragment from holding the destroyed view hierarchy.
        _binding = null
    }

}
