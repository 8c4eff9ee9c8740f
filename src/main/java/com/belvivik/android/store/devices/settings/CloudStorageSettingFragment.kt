/*
 * Shows a device's cloud storage plan and offers a trial or a subscription. The device is looked
 * up by the serial passed in the arguments, and onResume turns its subscription status code into a
 * State. Assigning state restyles the screen. The button either opens SubscriptionActivity for an
 * OUTDATED plan or requests a subscription through PurchaseApi and switches to TRIAL on success.
 */
package com.belvivik.android.store.devices.settings

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.FragmentCloudStorageSettingY0410Binding
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.account.SubscriptionActivity
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.PurchaseApi
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.showErrorToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@SuppressLint("")
class CloudStorageSettingFragment:BaseFragment() {

    private var _binding: FragmentCloudStorageSettingY0410Binding ?=null

    internal val binding get()=_binding!!

    /**
     * Each assignment restyles the screen through StorageStateObserver, even for the same value.
     */
    private var state by StorageStateObserver(State.INACTIVE, this)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View{
        super.onCreateView(inflater, container, savedInstanceState)
        _binding=FragmentCloudStorageSettingY0410Binding.inflate(inflater,container,false)
        return binding.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding=null
    }

    override fun onResume() {
        super.onResume()
        // This is re-read on every resume. Codes 3, 5 and 6 map to OUTDATED. So does a null
        // subscription or any unlisted code such as 7, which makes the button lead to the
        // subscription screen.
        when (device.subscription?.status) {
            1 -> state = State.INACTIVE
            2 -> state = State.TRIAL
            3, 6, 5 -> state = State.OUTDATED
            4 -> state = State.ACTIVE
            else -> {
                state = State.OUTDATED
            }
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(StringResources.cloud_storage_title))
        binding.trialBtn.setOnClickListener{
           // Only OUTDATED goes to purchase; INACTIVE, TRIAL and ACTIVE all request a trial.
           if(state==State.OUTDATED){
               SubscriptionActivity.start(activity)
           }else{
               startTrial()
           }
        }
        if(device.type == DeviceType.Y0510){
            binding.hintTv.text=resources.getString(StringResources.cloud_storage_setting_hint_y0510)
        }
    }

    private fun startTrial(){
       // The request runs on the io scheduler, with a loading HUD and results on the main thread.
       // On success the returned subscription replaces the device's one and state becomes TRIAL,
       // whatever that subscription holds. On error a toast is shown.
       PurchaseApi.fetchSubscription(device.sn).subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .showLoadingHUD(requireContext())
           .checkError()
           .extractData()
           .subscribe({ subscription ->
            device.subscription = subscription
            state = State.TRIAL
        }, {
            showErrorToast(context, it)
        }).addToComposite(mDisposables)
    }

    enum class State{
        INACTIVE,
        TRIAL,
        ACTIVE,
        OUTDATED
    }

    /**
     * The device is looked up again on each access. This throws if the arguments, the KEY_ID
     * serial or the matching device is missing.
     */
    internal val device: Device get() {
      return  arguments?.getString(KEY_ID)?.let {
         DeviceManager.findDeviceBySn(it)
      }!!
    }

    companion object{
        const val KEY_ID="device_id"
    }


}
