/*
 * Lists the user's owned devices and, when one is tapped, prepares it for doorbell chime setup
 * through the activity-shared B0110ChimeViewModel. A tap stores the device in the view model,
 * requests a device token for its serial number and, only if that succeeds, connects to the
 * device. On success the next screen depends on the device type. initViews must run before
 * initListeners, because the click listener is attached to the adapter that initViews creates. The
 * list is also reloaded whenever the observer in initDataObserves receives a non-null value.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showMessage
import databinding.B0110Chime0Binding

//绑定门铃列表
class B0110Chime0Fragment : BaseFragment(){
    /**
     * Scoped to the activity, so the device and token set here are the ones B0110Chime1Fragment
     * later reads through getDevice and getDeviceTokenInfo.
     */
    private val mCameraPairViewModel: B0110ChimeViewModel by activityViewModels()
    private var _binding : B0110Chime0Binding?=null
    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    private var adapterCamera:CameraPairAdapter?=null
    private var recyclerView:RecyclerView?=null

    companion object{
        const val TAG = "CameraPair0Fragment"
        fun newInstance() = B0110Chime0Fragment()
    }

    override fun initViews() {
        setTitle(getString(R.string.b0110_choose_doorbell))

        // The initial list comes straight from findOwnedDevices; refreshList later replaces it
        // with fetched data.
        recyclerView = binding.recyclerView
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@B0110Chime0Fragment.context)
            setHasFixedSize(true)
        }
        adapterCamera = CameraPairAdapter().apply {
            recyclerView?.adapter = this
        }

        //获取列表信息
        adapterCamera?.setNewData(mCameraPairViewModel.findOwnedDevices())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = B0110Chime0Binding.inflate(inflater,container,false)
        return binding.root
    }

    override fun initListeners() {
        // Uses a safe call, so no listener is attached if adapterCamera has not yet been created.
        adapterCamera?.setOnItemClickListener {
                _, _, position ->
            val device = adapterCamera?.getItem(position) as Device?
            createToken(device)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * The device is stored in the view model before the token request, so later steps see it even
     * if the request fails. device!! means a null item throws here.
     */
    private fun createToken(device: Device?){
        mCameraPairViewModel.setDevice(device)
        // The loading indicator stays up through both the token request and the connect call, and
        // is hidden in each of their failure callbacks or after connecting.
        showLoading()
        mCameraPairViewModel.createDeviceToken(device!!.sn,
            onSuccess = {
                bindCamera(device)
            },
            onFailed = {
                hideLoading()
                showMessage(context,it.toString())
            }
        )
    }

    private fun bindCamera(device: Device?){
        mCameraPairViewModel.connectDevice(device, {
            hideLoading()

            // Only Y0110 continues to the chime step; any other type, including a null device,
            // goes to base station binding.
            if (device?.type == DeviceType.Y0110){
                goNext()
            }else{
                goNext2()
            }
        },{
            hideLoading()
            showError(context, it)
        })
    }

    private fun goNext(){
        toNextFragment(B0110Chime1Fragment.newInstance())
    }

    private fun goNext2(){
        toNextFragment(B0110BindBasestation1Fragment.newInstance())
    }

    /**
     * On success the adapter's data is replaced by the fetched list. On failure the current list
     * is kept and only the loading indicator is hidden.
     */
    private fun refreshList(){
        showLoading()
        mCameraPairViewModel.fetchOwnedDevices(
            success = {
                adapterCamera?.setNewData(it)
                hideLoading()
            },
            fail = {
                hideLoading()
            }
        )
    }

    override fun initDataObserves() {
        DeviceBoundStore.get().h(viewLifecycleOwner,{
            // Null values are ignored, so only a non-null emission triggers a reload.
            if (it!=null){
                refreshList()
            }
        })
    }
}
