/*
 * Shows a switch for a device's camera sleep state: the current state is loaded over the device's
 * p2p link when the view is created, and each user flip sends the opposite state back. Checked
 * means not sleeping, since the load sets isChecked to the negated sleep state and toggle() sends
 * the negation of isChecked. Programmatic flips are tagged with a single-space text so the change
 * listener skips them. Loads and writes show a loading indicator and are disposed through
 * mDisposables.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.handleDeviceError
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showP2PErrorDialog
import databinding.CameraSwitchSettingBinding
import dialog.addTo
import dialog.navigateBack
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import res.R
import rx.withLoading

class CameraSwitchSettingFragment:BaseFragment() {


    private var _binding: CameraSwitchSettingBinding ?=null

    /**
     * Only valid between onCreateView and onDestroyView, so the async callbacks use _binding
     * instead.
     */
    private val binding get()=_binding!!

    /**
     * Looked up again on each access; null when the arguments lack KEY_ID, in which case every p2p
     * call below is skipped.
     */
    private val device: Device? get() = arguments?.getString(KEY_ID)?.let {
        DeviceRepository.getDevice(it)
    }


    private fun isCameraSwitch(){
        device?.p2p?.sleepState?.observeOn(AndroidSchedulers.mainThread())?.withLoading(requireContext())?.subscribe({
            // A flip made by this load is marked with " " so toggle() does not send it back
            _binding?.cameraSwitch?.run{ if(isChecked==it) text=" "; isChecked=!it }
        },{
            // When handleDeviceError returns false, a generic p2p error dialog is shown instead,
            // and either path can lead back through navigateBack.
            if(!handleDeviceError(context,it,device?.type,device?.sn){
                navigateBack()
            }){
                context?.let {context->
                    showP2PErrorDialog(context) {
                        navigateBack()
                    }
                }
            }
        })?.addTo(mDisposables)
    }

    private fun toggle(switch: SwitchCompat) {
        // Consumes the marker set by the load or by the error path, so a programmatic flip sends
        // nothing.
        if(switch.text==" "){
            switch.text=""
            return
        }
        device?.p2p?.setSleepState(!switch.isChecked)?.observeOn(
            AndroidSchedulers.mainThread()
        )?.withLoading(requireContext())
            ?.subscribe({
                device?.sleep=switch.isChecked
                DeviceBoundStore.deviceUpdated.n(device?.sn)
               // Turning the camera on closes the hosting activity.
               if(switch.isChecked){
                   activity?.finish()
               }
            },{
                handleDeviceError(context,it,device?.type,device?.sn){
                    navigateBack()
                }
                // The failed write is undone by flipping back, marked so this listener does not
                // resend it.
                switch.text=" "
                switch.isChecked=!switch.isChecked
            })?.addTo(mDisposables)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View{
        super.onCreateView(inflater, container, savedInstanceState)
        _binding=CameraSwitchSettingBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding=null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.camera_switch_setting_title))
        // The listener is set before the load so the load's flip reaches toggle() and clears its
        // marker.
        binding.cameraSwitch.setOnCheckedChangeListener{button,_->
            toggle(button as SwitchCompat)
        }
        isCameraSwitch()
    }

    companion object{
        const val KEY_ID="device_id"
    }


}
