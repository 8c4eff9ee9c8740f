/*
 * Shows a device's model, serial number and MAC address, found in DeviceRepository by the id
 * passed under KEY_ID in the fragment arguments. The view binding exists only between onCreateView
 * and onDestroyView, and onViewCreated fills it in. When the device has no info or no MAC, the MAC
 * label, divider and value are all hidden.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.TitleUtils
import databinding.AboutDeviceBinding
import res.StringRes
import repository.DeviceRepository

class AboutDeviceFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
    }

    private var _binding: AboutDeviceBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView, so reading it outside that span
     * throws.
     */
    private val binding get() = _binding!!

    /**
     * Resolved on first access, in onViewCreated. A missing argument, or an id the repository
     * cannot find, throws DeviceNotFoundException carrying the id, or "Invalid argument" when
     * there is none.
     */
    private val device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceRepository.findById(it) }
            ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }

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
        // Cleared so the fragment keeps no reference to a destroyed view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TitleUtils.setTitle(this, getString(StringRes.about_device_title))

        binding.model.text = device.model
        binding.sn.text = device.sn

        if (device.info != null && device.info?.mac != null) {
            binding.mac.text = device?.info?.mac
        } else if (device.info != null && device.info?.mac != null) {
            binding.mac.text = device?.info?.mac
        } else {
            // The whole MAC row goes, so no empty label is left behind.
            binding.macLabel.visibility = View.GONE
            binding.macDivider.visibility = View.GONE
            binding.mac.visibility = View.GONE
        }
    }

}
