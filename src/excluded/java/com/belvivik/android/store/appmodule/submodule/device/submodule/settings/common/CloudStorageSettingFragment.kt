package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.account.SubscriptionActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.service.SubscriptionService
import com.belvivik.android.store.other.util.handleError
import com.belvivik.android.store.other.util.setTitle
import databinding.CloudStorageSettingBinding
import dialog.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.properties.Delegates
import repository.DeviceRepository
import res.R
import rx.applyCache
import rx.applyRetry
import rx.applyTimeout
import rx.withLoading

@SuppressLint("")
class CloudStorageSettingFragment:BaseFragment() {

    private var _binding: CloudStorageSettingBinding ?=null

    private val binding get()=_binding!!

    private var state by Delegates.observable(State.INACTIVE) { _, _, newValue ->
        when(newValue){
            State.INACTIVE->{


            }
            State.TRIAL->{

                binding.tipsText.visibility = View.VISIBLE
                binding.tipsText.text = String.format(
                    getString(R.string.cloud_storage_tips1),
                    device.subscription?.expiresDate
                )
                binding.statusText.visibility = View.VISIBLE
                binding.statusText.text = getString(R.string.cloud_storage_in_trial)

                binding.actionButton.visibility = View.GONE
            }
            State.ACTIVE->{
                binding.tipsText.visibility = View.VISIBLE
                binding.tipsText.text = String.format(
                    getString(R.string.cloud_storage_tips1),
                    device.subscription?.expiresDate
                )
                binding.statusText.visibility = View.VISIBLE
                binding.statusText.text = getString(R.string.cloud_storage_in_active)

                binding.actionButton.visibility = View.GONE
            }
            State.OUTDATED->{
                binding.tipsText.visibility=View.GONE
                binding.statusText.visibility=View.GONE
                binding.actionButton.text=getString(R.string.cloud_storage_purchase)
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View{
        super.onCreateView(inflater, container, savedInstanceState)
        _binding=CloudStorageSettingBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding=null
    }

    override fun onResume() {
        super.onResume()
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
        setTitle(getString(R.string.cloud_storage_title))
        binding.actionButton.setOnClickListener{
           if(state==State.OUTDATED){
               SubscriptionActivity.start(activity)
           }else{
               startTrial()
           }
        }
        if(device.type == DeviceType.Y0510){
            binding.cloudStorageSettingHint.text=resources.getString(R.string.cloud_storage_setting_hint_y0510)
        }
    }

    private fun startTrial(){
       SubscriptionService.getSubscription(device.sn).subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .withLoading(requireContext())
           .applyCache()
           .applyTimeout()
           .applyRetry()
           .subscribe({ subscription ->
            device.subscription = subscription
            state = State.TRIAL
        }, {
            context.handleError(it)
        }).addTo(mDisposables)
    }

    enum class State{
        INACTIVE,
        TRIAL,
        ACTIVE,
        OUTDATED
    }

    private val device: Device get() {
      return  arguments?.getString(KEY_ID)?.let {
         DeviceRepository.getDevice(it)
      }!!
    }

    companion object{
        const val KEY_ID="device_id"
    }


}
