/*
 * Lists the user's owned devices and starts pairing the one tapped, using a view model shared
 * across the activity. The list is filled right away in initViews and is fetched again whenever
 * DeviceBoundStore emits a non-null value. A tap stores the device in the view model, requests a
 * token for its sn, and on success observes P2P events. A P2P success opens Y0210Camera1Fragment
 * in contentFrame. Each async step shows the loading indicator and hides it in every callback.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showToast
import databinding.B0110Chime0Binding
import dialog.FragmentNavigator
import res.R

/**
 * 设备选择页
 */
class Y0210Camera0Fragment : BaseFragment() {

    companion object {
        fun create(): Y0210Camera0Fragment {
            return Y0210Camera0Fragment()
        }

        const val TAG = "CameraPair0Fragment"
    }

    private var _binding: B0110Chime0Binding? = null
    /**
     * The binding is valid only between onCreateView and onDestroyView; reading it outside that
     * window throws because of the !!.
     */
    private val binding get() = _binding!!

    private var adapterCamera: CameraPairAdapter? = null
    private var recyclerView: RecyclerView? = null

    /**
     * activityViewModels gives every fragment of the same activity this one instance, so the
     * device set here can be read there.
     */
    private val mCameraPairViewModel: Y0210CameraViewModel by activityViewModels()

    /**
     * The device is stored before its sn is read, and the !! throws if getItem returned null.
     */
    private fun createToken(device: Device?) {
        mCameraPairViewModel.setBindCamera(device)
        showLoading()
        // Loading stays visible after a token success and is hidden only by a bindCamera callback.
        mCameraPairViewModel.requestDeviceToken(device!!.sn, { bindCamera(device) }, {
            hideLoading()
            showToast(context, it.toString())
        })
    }

    private fun goNext() {
        FragmentNavigator.showFragment(
            parentFragmentManager,
            Y0210Camera1Fragment.create(),
            R.id.contentFrame
        )
    }

    private fun refreshList() {
        showLoading()
        mCameraPairViewModel.fetchOwnedDevices({
            adapterCamera?.setNewData(it)
            hideLoading()
        }, {
            // On failure the adapter keeps the data it already had.
            hideLoading()
        })
    }

    override fun initViews() {
        val title = getString(R.string.y0210_title_0)
        setTitle(title)

        recyclerView = binding.recyclerView

        recyclerView?.layoutManager =
            LinearLayoutManager(context)
        recyclerView?.setHasFixedSize(true)
        adapterCamera = CameraPairAdapter()
        recyclerView?.adapter = adapterCamera

        // This seed is synchronous, so no loading indicator is shown.
        adapterCamera?.setNewData(
            mCameraPairViewModel.getOwnedB0210Devices()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = B0110Chime0Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun bindCamera(device: Device) {
        mCameraPairViewModel.observeP2pEvents(
            device,
            {
                hideLoading()
                goNext()
            },
            {
                hideLoading()
                showError(
                    context,
                    it
                )
            }
        )
    }

    override fun initDataObserves() {
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed; null emissions
        // cause no refresh.
        DeviceBoundStore.Instance.liveData().observe(viewLifecycleOwner) {
            if (it != null) {
                refreshList()
            }
        }
    }

    override fun initListeners() {
        // If adapterCamera is still null here, no listener is attached, so initViews must run
        // first.
        adapterCamera?.setOnItemClickListener { _, _, position ->
            createToken(adapterCamera?.getItem(position))
        }
    }
}
