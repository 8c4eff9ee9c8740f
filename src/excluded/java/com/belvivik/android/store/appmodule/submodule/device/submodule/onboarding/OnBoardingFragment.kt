/*
 * Shows the device types for one category and sends a tapped type to its pairing screen.
 * onCreateView builds the binding, then setupView creates the adapter, then setupListener hooks
 * clicks onto that adapter, so this order must hold. Some types launch an activity directly. Types
 * 3, 6 and 7 first ask the activity-scoped view model whether a prerequisite device is paired,
 * showing a loading state that the success or error callback clears.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0110.B0110ChimeActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0210.ChimePairActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.w0001.DoorbellActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110.Y0110CameraActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0210.Y0210CameraActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310.Y0310CameraActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0410.CameraPairActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0510.Y0510CameraActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0910.Y0910CameraActivity
import fd.R
import pd.OnBoardingBinding

class OnBoardingFragment : BaseFragment() {
    private var binding: OnBoardingBinding? = null
    private val onBoardingViewModel: OnBoardingViewModel by activityViewModels()
    private var deviceTypeAdapter: OnBoardingAdapter? = null
    /**
     * Read once on first use. Missing arguments or a missing key give 0. The key must match the
     * CATEGORY key that newInstance writes.
     */
    private val category: Int by lazy { arguments?.getInt("category") ?: 0 }

    /**
     * When the view model reports no paired device, the tips dialog offers chime pairing instead.
     * Otherwise camera pairing starts. Errors only hide the loading state.
     */
    private fun checkGoCameraPair() {
        showLoading()
        onBoardingViewModel.checkCameraPairing(
            doSuccess = { bind ->
                hideLoading()
                if(!bind) {
                    showTipsDialog(
                        callBack = {
                            ChimePairActivity.launch(context)
                        })
                }else
                    CameraPairActivity.launch(context)
            },
            doError = {
                hideLoading()
            }
        )
    }

    /**
     * Runs the same check as checkGoCameraPair, but a positive result opens Y0210CameraActivity.
     */
    private fun checkGoCameraPair2() {
        showLoading()
        onBoardingViewModel.checkCameraPairing(
            doSuccess = { bind ->
                hideLoading()
                if(!bind) {
                    showTipsDialog(
                        callBack = {
                            ChimePairActivity.launch(context)
                        })
                }else
                    Y0210CameraActivity.launch(context)
            },
            doError = {
                hideLoading()
            }
        )
    }

    /**
     * Checks chime pairing instead. Without a paired chime it shows a hint message whose action
     * does nothing; otherwise it opens B0110ChimeActivity.
     */
    private fun checkGoCameraPair3() {
        showLoading()
        onBoardingViewModel.checkChimePairing(
            doSuccess = { bind ->
                hideLoading()
                if(!bind) {
                    showDialogMessage(getString(R.string.pair_list_hint3)) {}
                }else
                    B0110ChimeActivity.launch(context)
            },
            doError = {
                hideLoading()
            }
        )
    }

    private fun setupView() {
        // The list comes from the view model for this fragment's category. The adapter must exist
        // before setupListener attaches its click handler, or clicks are never handled.
        deviceTypeAdapter = OnBoardingAdapter(onBoardingViewModel.deviceTypes(category))
        binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        binding?.recyclerView?.adapter = deviceTypeAdapter
    }

    private fun showTipsDialog(callBack: () -> Unit = {}) {
        // Without a context no dialog appears and the callback never runs. The confirm listener is
        // set after show(), and callBack fires only on confirm.
        context?.run {
            TipsDialog(this).apply {
                show()
                setOnConfirmListener {
                    callBack()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = OnBoardingBinding.inflate(inflater, container, false)
        setupView()
        setupListener()
        return binding!!.root
    }

    private fun setupListener() {
        deviceTypeAdapter?.setOnItemClickListener { adapter, view, position ->
            val deviceType: DeviceType = adapter.getItem(position) as DeviceType
            // Any code outside 1 to 9 matches no branch, and the tap does nothing.
            when (deviceType.type()) {
                // Doorbell
                1 -> {
                    DoorbellActivity.launch(context)
                }
                // Chime
                2 -> {
                    ChimePairActivity.launch(context)
                }
                // Camera
                3 -> {
                    checkGoCameraPair()
                }
                4 -> {
                    Y0310CameraActivity.launch(context)
                }

                5 -> {
                    Y0510CameraActivity.launch(context)
                }

                6 -> {
                    checkGoCameraPair2()
                }
                7 -> {
                    checkGoCameraPair3()
                }
                8 -> {
                    Y0110CameraActivity.launch(context)
                }
                9 -> {
                    Y0910CameraActivity.launch(context)
                }

            }
        }
    }

    override fun initViews() {
        setTitle(getString(R.string.pair_list_title))
    }

    companion object {
        const val CATEGORY = "category"
        /**
         * Stores the category under CATEGORY so the lazy category property can read it back.
         */
        fun newInstance(category: Int): BaseFragment = OnBoardingFragment().apply {
            arguments = bundleOf(CATEGORY to category)
        }
    }
}
