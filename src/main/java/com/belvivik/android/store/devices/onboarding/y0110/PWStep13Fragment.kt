/*
 * Shows the last wiring page of the Y0110 flow and decides where onboarding goes next. Pressing
 * continue fetches the platform configuration and looks for the paired device's code among the
 * eligible trial serial numbers. It then opens either the cloud suggestion page or the series
 * completion page. The device code and bound info come from the view model shared with the
 * activity, so they hold whatever earlier steps stored there.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.ui.binding.PairWiringBinding6
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.onboarding.CloudSuggestFragment
import com.belvivik.android.store.devices.onboarding.Y0310SeriesCompleteFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.PurchaseApi
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.addToComposite
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PWStep13Fragment : BaseFragment() {

    private var binding: PairWiringBinding6? = null
    private val pairViewModel: Y0110CameraViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PairWiringBinding6.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0110_new_wiring_title_13))
        setActionText(getString(StringResources.dialog_action_cancel))
        binding?.titleTv?.text = getString(StringResources.y0110_new_wiring_tip_13)
        // Parts of the layout unused on this page are hidden: INVISIBLE keeps the animation's
        // space, while GONE removes the subtitle's.
        binding?.subtitleTv?.visibility = View.GONE
        binding?.loadingAnimation?.visibility = View.INVISIBLE
        binding?.imageView?.setImageResource(DrawableIds.y0110_new_wiring_13)
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }

        binding?.continueButton?.setOnClickListener {
            goPairComplete()
        }
        binding?.bottomButton?.visibility = View.INVISIBLE
    }

    /**
     * Both targets get the same device type and bound info; only the eligibility flag chooses the
     * page.
     */
    private fun goCloudSuggest(isEligible:Boolean) {
        val fragment = if (isEligible) {
            CloudSuggestFragment.newInstance(DeviceType.Y0110,pairViewModel.boundInfo)
        } else {
            Y0310SeriesCompleteFragment.newInstance(DeviceType.Y0110,pairViewModel.boundInfo)
        }
        FragmentNavigator.replaceFragment(parentFragmentManager, fragment, ViewIds.contentFrame)
    }


    private fun goPairComplete() {
        // The network call runs on the IO scheduler and results are observed on the main thread,
        // because both callbacks navigate between fragments.
        PurchaseApi.fetchPlatformConfig("android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({
                // The device counts as eligible when any trial entry's sn equals the device code.
                // With entries "A" and "B" and code "B", the cloud suggestion page opens; an empty
                // list gives null and the completion page.
                val result = it.trials.eligible.firstOrNull { eligible ->
                    eligible.sn == pairViewModel.deviceCode
                }
                goCloudSuggest(result != null)
            }, {
                // Any failure in the chain still moves on, treating the device as not eligible.
                goCloudSuggest(false)
            }).addToComposite(mDisposables)
    }


    companion object {

        fun newInstance(): PWStep13Fragment {
            return PWStep13Fragment()
        }
    }
}
