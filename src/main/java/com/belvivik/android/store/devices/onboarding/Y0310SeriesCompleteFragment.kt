/*
 * Shows the pairing-complete screen for a newly bound device and picks where the user goes next.
 * The continue button sends Y0110 devices to a confirm dialog and every other type to a firmware
 * check. The check asks the device over P2P for its version and fetches the latest published
 * firmware for its model. It then returns to MainActivity, also opening the update screen when the
 * device is behind. Each exit starts the next activity, then finishes the host shortly after.
 */
package com.belvivik.android.store.devices.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.settings.UpdateFirmwareActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.p2p.P2PConnectParams
import app.ui.binding.FragmentPairCompleteBinding
import io.reactivex.android.schedulers.AndroidSchedulers

class Y0310SeriesCompleteFragment : BaseFragment() {

    private var _binding: FragmentPairCompleteBinding? = null
    /**
     * Non-null view of _binding, valid only between onCreateView and onDestroyView. Delayed
     * callbacks use _binding? instead.
     */
    private val binding get() = _binding!!
    private var deviceType: DeviceType? = null
    private var deviceBoundInfo: DeviceBoundInfo? = null

    companion object {
        private const val DEVICE_BOUND = "device_bound"
        private const val DEVICE_TYPE = "device_type"

        /**
         * info may be null, in which case checkForFirmwareUpdates goes straight back to
         * MainActivity.
         */
        fun newInstance(type: DeviceType, info: DeviceBoundInfo?) = Y0310SeriesCompleteFragment().also {
            it.arguments = Bundle().apply {
                putParcelable(DEVICE_BOUND, info)
                putSerializable(DEVICE_TYPE, type)
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPairCompleteBinding.inflate(inflater, container, false)
        deviceBoundInfo = arguments?.getParcelable(DEVICE_BOUND)
        // The non-null cast requires the arguments written by newInstance. Without them this line
        // throws.
        deviceType = arguments?.getSerializable(DEVICE_TYPE) as DeviceType
        binding.continueBtn.setOnClickListener {
            // Check for firmware updates and launch update page if necessary
            if (deviceType == DeviceType.Y0110) {
                // special treatment for y0110
                letsGoToPair()
            } else {
                checkForFirmwareUpdates()
            }
        }
        return binding.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun checkForFirmwareUpdates() {
        if (deviceBoundInfo == null || deviceType == null) {
            finishSelf()
            return
        }
        // Missing bound-info fields fall back to empty strings for the Device built below.
        val did = deviceBoundInfo?.did ?: ""
        val dsk = deviceBoundInfo?.dsk ?: ""
        val initString = deviceBoundInfo?.init_string ?: ""
        // The two unnamed empty strings fill positional Device parameters. Only the resulting p2p
        // connection is used here.
        Device(
                sn = deviceBoundInfo?.sn ?: "",
                _name = deviceBoundInfo?.device_name ?: "",
                type = deviceType!!,
                "",
                "",
                did = did,
                dsk = dsk,
                initString = initString
        ).p2p.fetchInfo().showLoadingHUD(requireContext())
                .map {
                    // Wraps the version the device reports as a Firmware, so it can be compared
                    // with the published entry later.
                    Firmware(null, it.baseVersion.toString(), null, null, null)
                }.flatMap { firmware: Firmware ->
                    deviceType!!.value.run {
                        DeviceApi.fetchLatestFirmware(this)
                                .checkError()
                                .extractData()
                    }.map {
                        // Picks the published entry for this model. Any other type throws, which
                        // lands in the error handler and only returns to MainActivity.
                        when (deviceType) {
                            DeviceType.Y0310 -> Pair(firmware, it.y0310)
                            DeviceType.Y0510 -> Pair(firmware, it.y0510)
                            DeviceType.Y0910 -> Pair(firmware, it.y0910)

                            DeviceType.BA530 -> Pair(firmware, it.ba530)
                            DeviceType.BA531 -> Pair(firmware, it.ba531)
                            DeviceType.BA540 -> Pair(firmware, it.ba540)
                            else -> throw IllegalStateException("checkForFirmwareUpdates not supported")
                        }

                    }
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // finishSelf only starts MainActivity and schedules the finish, so
                    // requireContext() below still works. The update screen is started after
                    // MainActivity.
                    finishSelf()
                    // device firmware older than the latest published one
                    val isLower = it.first.baseVersion < it.second.baseVersion
                    if (isLower) {
                        // The P2P parameters reuse the serial number as deviceId and the init
                        // string as server.
                        UpdateFirmwareActivity.launch(
                                requireContext(),
                                deviceBoundInfo!!.sn,
                                this.deviceType!!,
                                P2PConnectParams(
                                        deviceId = deviceBoundInfo!!.sn,
                                        did = deviceBoundInfo!!.did,
                                        dsk = deviceBoundInfo!!.dsk,
                                        server = deviceBoundInfo!!.init_string
                                ),
                                false
                        )
                    }
                }, {
                    // Any failure, whether from P2P, the network or an unsupported model, still
                    // sends the user to MainActivity.
                    finishSelf()
                }).addToComposite(mDisposables)
    }

    private fun finishSelf() {
        MainActivity.start(requireContext())
        // Posting through the root view skips the finish if the view is already gone. The 200 ms
        // delay lets it run after MainActivity.start.
        _binding?.rootView?.postDelayed({
            activity?.finish()
        }, 200)
    }

    /**
     * Y0110 devices skip the firmware check. OK restarts onboarding and Cancel returns to
     * MainActivity; both end the host activity.
     */
    private fun letsGoToPair() {
        DialogUtils.createDialog(
                context = requireContext(),
                message = getString(StringResources.y0110_wiring_complete_1),
                positiveText = getString(StringResources.dialog_action_ok),
                negativeText = getString(StringResources.dialog_action_cancel),
                onPositive = {
                    OnboardingActivity.start(requireContext())
                    _binding?.rootView?.postDelayed({activity?.finish()}, 200)
                },
                onNegative = {
                    finishSelf()
                }
        )
    }

}
