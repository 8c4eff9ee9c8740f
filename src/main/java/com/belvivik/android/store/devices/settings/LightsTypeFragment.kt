/*
 * Edits which detection types, motion and human, make the device's light respond, using the
 * visibility of two checkmark views as the selection state. Tapping a control row toggles its
 * checkmark. The Save action reads both checkmarks, refuses if neither is on, and sends the motion
 * mode and then the human mode over p2p. Only after both calls succeed are the cached device info
 * fields updated and the screen closed.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.showErrorToast
import app.ui.binding.LampSocketTypeBinding
import app.util.toInt
import io.reactivex.android.schedulers.AndroidSchedulers

class LightsTypeFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
    }

    /**
     * Resolved on first use from the KEY_ID argument; the !! throws if the argument is missing or
     * no device has that serial.
     */
    private val device: Device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }!!
    }

    private var binding: LampSocketTypeBinding? = null

    // MARK: - Save settings

    private fun save() {
        // Only VISIBLE counts as selected, so both GONE (after a toggle) and INVISIBLE (the
        // initial unselected state) read as off.
        val motion = (binding?.lightMotionSw?.visibility == View.VISIBLE).toInt()
        val human = (binding?.lightHumanSw?.visibility == View.VISIBLE).toInt()
        // At least one detection type must stay enabled; otherwise a tip is shown and nothing is
        // sent.
        if (motion == 0 && human == 0) {
            Toast.makeText(requireContext(), getString(R.string.lights_rules_detection_type_tip), Toast.LENGTH_SHORT).show()
            return
        }
        device.p2p.setMotionBulbMode(motion)
            .flatMap {
                // flatMap chains the calls, so the human mode is sent only after the motion call
                // emits; if the motion call fails, the human call is never made.
                device.p2p.setHumanBulbMode(human)
            }
            .showLoadingHUD(requireContext())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Both cached fields are written only when the whole chain succeeds; on error
                    // neither one changes and the screen stays open.
                    device.info?.motionBulbMode = motion
                    device.info?.humanBulbMode = human
                    navBack()
                },
                { cause ->
                    showErrorToast(requireContext(), cause)
                }
            )
            .addToComposite(mDisposables)
    }

    // MARK: - BaseFragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = LampSocketTypeBinding.inflate(inflater, container, false)
        return binding!!.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set title
        binding?.navigationBar?.navigationBarTitleTv?.text = getString(R.string.lights_rules_detection_type)

        // Set action button
        val rightButton = getString(R.string.button_action_save)
        // Unlike the row toggles, which only change the checkmarks, this action is what sends the
        // settings to the device.
        setActionText(rightButton)
        setActionListener {
            save()
        }

        // Set back button to go back
        binding?.navigationBar?.btnLeft?.setOnClickListener {
            navBack()
        }
        
        // Category motion settings
        binding?.lightMotionControl?.setOnClickListener {
            // Toggles between VISIBLE and GONE; an initially INVISIBLE checkmark is treated as off
            // and becomes VISIBLE on the first tap.
            binding?.lightMotionSw?.also { view ->
                view.visibility = if (view.visibility == View.VISIBLE) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        }
        binding?.lightHumanControl?.setOnClickListener {
            binding?.lightHumanSw?.also { view ->
                view.visibility = if (view.visibility == View.VISIBLE) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        }
        
        // Populate options
        binding?.lightMotionSw?.visibility = if (device.info?.motionBulbMode == 1) View.VISIBLE else View.INVISIBLE
        // In the initial state, a cached mode of 1 shows the checkmark; any other value, or
        // missing info, hides it as INVISIBLE.
        binding?.lightHumanSw?.visibility = if (device.info?.humanBulbMode == 1) View.VISIBLE else View.INVISIBLE
    }
}
