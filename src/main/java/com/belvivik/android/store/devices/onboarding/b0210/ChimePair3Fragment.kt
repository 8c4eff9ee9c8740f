/*
 * Third pairing step. It shows the name of the Wi-Fi network the phone is on and offers a shortcut
 * to the system Wi-Fi settings to change it. Continue moves on to step four. The name is read in
 * onResume, so it refreshes after the user comes back from settings.
 */
package com.belvivik.android.store.devices.onboarding.b0210

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.WifiScanHelper
import app.ui.binding.ChimePair3Binding

class ChimePair3Fragment : BaseFragment() {

    private var _binding: ChimePair3Binding? = null
    private val binding get() = _binding!!

    override fun initListeners() {
        // Same precondition as the other steps: the host must be ChimePairActivity, or tapping the
        // action throws.
        setActionListener { (activity as ChimePairActivity).actionForCancel() }

        binding.continueBtn.setOnClickListener {
            // Replaces this fragment in the content frame, so back-stack handling depends on
            // FragmentNavigator.
            FragmentNavigator.replaceFragment(parentFragmentManager, ChimePair4Fragment.newInstance(), ViewIds.contentFrame)
        }

        binding.changeWifiBtn.setOnClickListener {
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS).apply {
                // Settings opens in its own task. Returning to the app runs onResume, which reads
                // the network name again.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.chime_title_step_3))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ChimePair3Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Skipped when detached; the binding is valid here because onResume runs after
        // onCreateView.
        context?.let { ctx ->
            val ssid = WifiScanHelper.getCurrentSsid(ctx)
            // A null SSID and an empty SSID both hide the whole group instead of showing a blank
            // name.
            if (!ssid.isNullOrEmpty()) {
                binding.wifiNameTv.text = ssid
                binding.wifiGroup.isVisible = true
            } else {
                binding.wifiGroup.isGone = true
            }
        }
    }

    companion object {
        /**
         * Step two's goNext reads this; every read returns a new instance.
         */
        val create: ChimePair3Fragment
            get() = ChimePair3Fragment()
    }

}
