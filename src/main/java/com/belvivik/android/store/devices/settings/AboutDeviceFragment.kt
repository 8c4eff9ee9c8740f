/*
 * Shows read-only details of one device: its type logo, model, serial number and, when known, its
 * MAC address. The device is looked up by the serial number passed in the arguments under KEY_ID,
 * and the view binding exists only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.util.setNavigationBarTitle
import app.ui.binding.AboutDeviceBinding

class AboutDeviceFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
    }

    /**
     * Resolved on first use; if the KEY_ID argument is missing or no device has that serial
     * number, the !! throws a NullPointerException.
     */
    private val device: Device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }!!
    }

    private var _binding: AboutDeviceBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = AboutDeviceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing it here means the fragment holds no views after they are destroyed, and the
        // binding getter throws until the next onCreateView.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(StringResources.about_device_title))

        binding.icon.setImageResource(device.type.logoResId)
        binding.deviceNameText.text = device.model

        binding.snText.text = device.sn
        if (device.info != null && device.info?.mac != null) {
            binding.macText.text = device.info?.mac
        } else if (device.info != null && device.info?.mac != null) {
            binding.macText.text = device.info?.mac
        } else {
            // With no info or no MAC, both the label and the value are hidden rather than left
            // blank.
            binding.macHintText.visibility = View.GONE
            binding.macText.visibility = View.GONE
        }
    }

    private val binding
        get() = _binding!!

}
