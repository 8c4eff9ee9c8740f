/*
 * Lists the device types for one category and, when a row is tapped, opens the onboarding screen
 * for that type. The category comes from the fragment arguments set by newInstance. The list comes
 * from the activity-scoped OnBoardingViewModel, which this fragment shares with its hosting
 * activity. Some types start their screen directly. Others first ask the view model whether a base
 * station (or a Y0110) is already present, show a loading state until the asynchronous answer
 * arrives, and then either continue or show a dialog. The view binding exists only from
 * onCreateView to onDestroyView.
 */
package com.belvivik.android.store.devices.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.MainViewModel
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.onboarding.b0110.B0110ChimeActivity
import com.belvivik.android.store.devices.onboarding.b0210.ChimePairActivity
import com.belvivik.android.store.devices.onboarding.ba530.BA530CameraActivity
import com.belvivik.android.store.devices.onboarding.ba540.BA540CameraActivity
import com.belvivik.android.store.devices.onboarding.doorbell.DoorbellActivity
import com.belvivik.android.store.devices.onboarding.y0110.Y0110OnboardingActivity
import com.belvivik.android.store.devices.onboarding.y0210.Y0210CameraActivity
import com.belvivik.android.store.devices.onboarding.y0310.Y0310CameraActivity
import com.belvivik.android.store.devices.onboarding.y0410.CameraPairActivity
import com.belvivik.android.store.devices.onboarding.y0510.Y0510CameraActivity
import com.belvivik.android.store.devices.onboarding.y0910.Y0910CameraActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.util.DialogUtils
import app.ui.binding.FragmentOnBoardingNewBinding

class SelectDeviceTypeFragment : BaseFragment() {
    private var _binding: FragmentOnBoardingNewBinding? = null
    private val viewModel: OnBoardingViewModel by activityViewModels()
    private val mainViewModel: MainViewModel by activityViewModels()
    /**
     * Read once, on first use. Missing arguments and a missing key both give 0, so a fragment not
     * built through newInstance asks for category 0.
     */
    private val category by lazy { arguments?.getInt(CATEGORY) ?: 0 }

    private fun checkGoCameraPair() {
        showLoading()
        // Loading is hidden in both the result callback and the failure callback, so every outcome
        // clears it. On failure nothing is opened.
        viewModel.isHasBaseStation(callBack = {
            hideLoading()
            if (!it) {
                // With no base station the user is asked to confirm first, and confirming leads to
                // chime pairing instead of camera pairing.
                showTipsDialog {
                    ChimePairActivity.start(context)
                }
            } else {
                CameraPairActivity.start(context)
            }
        }, {
            hideLoading()
        })
    }

    /**
     * Same flow as checkGoCameraPair; the only difference is that Y0210CameraActivity opens when a
     * base station is present.
     */
    private fun checkGoY0210CameraPair() {
        showLoading()
        viewModel.isHasBaseStation(callBack = {
            hideLoading()
            if (!it) {
                showTipsDialog {
                    ChimePairActivity.start(context)
                }
            } else {
                Y0210CameraActivity.start(context)
            }
        }, {
            hideLoading()
        })
    }

    private fun checkGoB0110ChimePair() {
        showLoading()
        // Here either a Y0110 or a base station is enough. Without either, only a message is shown
        // and no screen opens.
        viewModel.isHasY0110OrBaseStation(callBack = {
            hideLoading()
            if (!it) {
                showDialogMessage(getString(StringResources.pair_list_hint3))
            } else {
                B0110ChimeActivity.start(context)
            }
        }, {
            hideLoading()
        })
    }

    /**
     * 提示对话框
     */
    private fun showTipsDialog(callBack: () -> Unit = {}) {
        // With no context, as when the fragment is detached, no dialog appears and callBack never
        // runs.
        context?.let {
            ConfirmDialog(it).apply {
                show()
                setCallBack {
                    callBack.invoke()
                }
            }
        }
    }

    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that window throws,
     * because _binding is null then.
     */
    private val binding get() = _binding!!


    companion object {
        fun newInstance(category: Int): BaseFragment {
            return SelectDeviceTypeFragment().apply {
                // Stores the category so the lazy category property can read it back, including
                // when the fragment is recreated from its arguments.
                arguments = bundleOf(CATEGORY to category)
            }
        }

        const val CATEGORY = "category"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentOnBoardingNewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so this fragment, which can outlive its view, no longer holds the
        // destroyed view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(StringResources.pair_list_title))
        val adapter = DeviceTypeAdapter(viewModel.getDevicesForCategory(category))
        // The lambda's adapter and view parameters shadow the outer ones, and each clicked item is
        // cast to DeviceType. Types without a branch below do nothing.
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as DeviceType
            LogUtils.v("Onboarding", "Begin onboarding for $item")
            when (item) {
                DeviceType.Y0110 -> {
                    Y0110OnboardingActivity.start(context)
                }
                DeviceType.W0001 -> {
                    DoorbellActivity.start(context)
                }
                DeviceType.Y0910 -> {
                    Y0910CameraActivity.start(context)
                }
                DeviceType.B0210 -> {
                    ChimePairActivity.start(context)
                }
                // Y0410 and Y0420 share one pairing path, which checks for a base station first.
                DeviceType.Y0410 -> {
                    checkGoCameraPair()
                }
                DeviceType.Y0420 -> {
                    checkGoCameraPair()
                }
                DeviceType.Y0510 -> {
                    Y0510CameraActivity.start(context)
                }
                DeviceType.Y0310 -> {
                    Y0310CameraActivity.start(context)
                }
                // BA530 and BA531 open the same screen.
                DeviceType.BA530 -> {
                    BA530CameraActivity.launch(context)
                }
                DeviceType.BA531 -> {
                    BA530CameraActivity.launch(context)
                }
                DeviceType.BA540 -> {
                    // The positive choice hands off to another app, by package name, through
                    // MainViewModel. The negative choice continues onboarding in this app with
                    // BA540CameraActivity.
                    DialogUtils.createDialog(requireContext(),
                        title = getString(StringResources.baby_dialog_title),
                        message = getString(StringResources.baby_dialog_message),
                        positiveText = getString(StringResources.baby_dialog_positive),
                        negativeText = getString(StringResources.baby_dialog_negative),
                        onPositive = {
                            mainViewModel.launchApp(
                                requireContext(),
                                "com.belvivik.babymonitor"
                            )
                        },
                        onNegative = {

                            BA540CameraActivity.start(context)
                        })
                }
                DeviceType.Y0210 -> {
                    checkGoY0210CameraPair()
                }
                DeviceType.B0110 -> {
                    checkGoB0110ChimePair()
                }
                else -> {}
            }
        }
        binding.recyclerDeviceType.layoutManager = LinearLayoutManager(context)
        binding.recyclerDeviceType.adapter = adapter
    }
}
