/*
 * Third pairing step, where the user checks the phone's Wi-Fi before moving to step 4. It shows
 * the current network name when one can be read. A button opens the system Wi-Fi settings, and
 * next replaces this fragment with ChimePair4Fragment. The network row is refreshed in onResume,
 * so it updates after the user comes back from settings.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0210

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.util.WifiListUtils
import databinding.ChimePair3Binding
import navigation.FragmentNavigator
import res.R

class ChimePair3Fragment : BaseFragment() {

    companion object {
        fun create(): ChimePair3Fragment {
            return ChimePair3Fragment()
        }
    }

    private var _binding: ChimePair3Binding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ChimePair3Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initViews() {
        title = getString(R.string.chime_title_step_3)
        actionText = getString(R.string.dialog_action_cancel)
    }

    override fun initListeners() {
        // Same cancel handling as the other steps, and it assumes the host is ChimePairActivity.
        setActionListener {
            (activity as ChimePairActivity).actionForCancel()
        }
        binding.nextBtn.setOnClickListener {
            FragmentNavigator.replaceFragment(
                parentFragmentManager,
                ChimePair4Fragment.create(),
                R.id.contentFrame
            )
        }
        binding.wifiSettingsBtn.setOnClickListener {
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task instead of this
            // app's task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
            startActivity(intent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        // Runs on first display and again on each return, for example from Wi-Fi settings, so the
        // row reflects the network currently connected.
        super.onResume()
        context?.let {
            val ssid = WifiListUtils.getCurrentSsid(it)
            // A null or empty SSID, such as when no network name can be read, hides the whole row
            // instead of showing blank text.
            if (ssid.isNullOrEmpty()) {
                binding.currentWifiLayout.visibility = View.GONE
            } else {
                binding.currentWifiText.text = ssid
                binding.currentWifiLayout.visibility = View.VISIBLE
            }
        }
    }

}
