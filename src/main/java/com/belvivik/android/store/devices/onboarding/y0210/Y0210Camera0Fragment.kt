/*
 * Lists the user's owned devices so one can be chosen for camera pairing. Tapping a row stores
 * that device in the activity-scoped Y0210CameraViewModel. It then asks the view model for a token
 * for the device's serial number and binds the camera. On success it replaces the content frame
 * with Y0210Camera1Fragment, and any failure hides the loading indicator and shows an error toast.
 * The list is first filled from the view model's ownedDevices, and it reloads whenever
 * StoreViewModelHolder.addedDeviceSn emits a non-null value.
 */
package com.belvivik.android.store.devices.onboarding.y0210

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

class Y0210Camera0Fragment : BaseFragment() {
    private var _binding: CameraPairBinding? = null
    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    private var recyclerView: RecyclerView? = null

    private var adapterCamera: CameraPairAdapter? = null

    /**
     * Because activityViewModels scopes this to the host activity, Y0210Camera1Fragment reads the
     * same device and token state set here.
     */
    private val mCameraPairViewModel: Y0210CameraViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = CameraPairBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * The device is stored before any request, so the next step can read it even if the token call
     * fails. The loading indicator stays up from here through bindCamera. Only the token error
     * callback or bindCamera's callbacks hide it.
     */
    private fun createToken(device: Device?) {
        mCameraPairViewModel.device = device
        showLoading()
        // The device must be non-null here. A null item throws NullPointerException before any
        // request is made.
        mCameraPairViewModel.createToken(device!!.sn, {
            bindCamera(device)
        }, {
            hideLoading()
            showErrorToast(context, it)
        })
    }

    /**
     * Runs only from createToken's success callback. Navigation happens only after both calls
     * succeed.
     */
    private fun bindCamera(device: Device) {
        mCameraPairViewModel.bindCamera(device,{
            hideLoading()
            goNext()
        },{
            hideLoading()
            showErrorToast(context, it)
        })
    }

    private fun goNext() {
        FragmentNavigator
            .replaceFragment(parentFragmentManager, Y0210Camera1Fragment.newInstance(), ViewIds.contentFrame)
    }

    /**
     * On success the adapter's rows are replaced with the returned list. On failure the existing
     * rows are left as they are.
     */
    private fun refreshList(){
        showLoading()
        mCameraPairViewModel.refreshList({
            adapterCamera?.setNewData(it)
            hideLoading()
        },{
            hideLoading()
        })
    }

    override fun initViews() {
        val titleString = getString(StringResources.y0210_title_0)
        setTitle(titleString)
        recyclerView = binding.recyclerViewChime
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.setHasFixedSize(true)

        adapterCamera = CameraPairAdapter()
        recyclerView?.adapter = adapterCamera

        // Seeds the list from the view model's cached ownedDevices without calling refreshList.
        adapterCamera?.setNewData(mCameraPairViewModel.ownedDevices)
    }

    /**
     * Observation is tied to the view's lifecycle, and only non-null serial numbers trigger a
     * reload.
     */
    override fun initDataObserves() {
        StoreViewModelHolder.addedDeviceSn.observe(viewLifecycleOwner) {
            if (it != null) {
                refreshList()
            }
        }
    }

    /**
     * This needs initViews to have created adapterCamera first. Otherwise the safe call registers
     * no listener and taps do nothing.
     */
    override fun initListeners() {
        adapterCamera?.setOnItemClickListener { adapter, view, position ->
            val device = adapterCamera?.getItem(position)
            createToken(device)
        }
    }

    companion object {
        const val TAG = "CameraPair0Fragment"
        fun newInstance(): Y0210Camera0Fragment {
            return Y0210Camera0Fragment()
        }
    }
}
