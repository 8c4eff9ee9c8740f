/*
 * Account tab. It inflates a view binding, fills the email, username and portrait from
 * User.current, and shows the update badge when the activity-scoped MainViewModel reports a new
 * version. Each row opens another screen. Profile, settings and work-with open in
 * FragmentContainerActivity, which receives the fragment's class name. The other rows use start
 * helpers or view-model calls.
 */
package com.belvivik.android.store.appmodule.submodule.account

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.account.help.WorkWithFragment
import com.belvivik.android.store.appmodule.submodule.account.profile.ProfileFragment
import com.belvivik.android.store.appmodule.submodule.account.settings.SettingsFragment
import com.belvivik.android.store.appmodule.ui.activity.FragmentContainerActivity
import com.belvivik.android.store.appmodule.viewmodel.MainViewModel
import com.belvivik.android.store.model.bean.User
import com.belvivik.android.store.model.bean.getPortraitText
import com.belvivik.android.store.other.util.AppEventBus
import com.belvivik.android.store.other.util.DeviceSettingsViewModel2
import databinding.FragmentAccountBinding

class AccountFragment : BaseFragment() {
    companion object {
        const val TAG = "AccountFragment"

        fun newInstance() =  AccountFragment()
    }

    private var _binding: FragmentAccountBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the host activity, so this fragment shares the same MainViewModel instance with
     * the activity and its other fragments.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentAccountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive by the fragment.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // BaseFragment's header setup and hook sequence run inside this call, before any of the
        // listeners below are attached.
        super.onViewCreated(view, savedInstanceState)

        // The block sets the portrait and username from User.current; with no current user, both
        // views get null text and show nothing.
        AppEventBus.userChanged().h(viewLifecycleOwner){
            binding.portraitText.text = User.current?.let { getPortraitText(it) }
            binding.usernameText.text = User.current?.username
        }

        // Email and badge are read once, when the view is created; the block above does not
        // refresh them.
        binding.emailText.text = User.current?.email
        binding.updateItem.badgeView.visibility =
            if (mainViewModel.hasNewVersion()) View.VISIBLE
            else View.GONE

        // The cast to Bundle? makes Kotlin pick the putExtra overload that takes a Bundle, so a
        // null "arguments" extra is stored next to the "fragment_class" name.
        binding.profileItem.setOnClickListener {
            val context = requireActivity()
            context.startActivity(
                Intent(context, FragmentContainerActivity::class.java)
                    .putExtra("fragment_class", ProfileFragment::class.java.name)
                    .putExtra("arguments", null as Bundle?)
            )
        }

        binding.subscriptionItem.setOnClickListener {
            // activity is passed through as it stands and may be null once the fragment is
            // detached.
            SubscriptionActivity.start(activity)
        }

        binding.quickReplyItem.setOnClickListener {
            QuickReplyActivity.start(activity)
        }

        binding.settingsItem.setOnClickListener {
            val context = requireActivity()
            context.startActivity(
                Intent(context, FragmentContainerActivity::class.java)
                    .putExtra("fragment_class", SettingsFragment::class.java.name)
                    .putExtra("arguments", null as Bundle?)
            )
        }

        binding.helpCenterItem.setOnClickListener {
            HelpCenterActivity.start(activity)
        }

        binding.deviceSettingsItem.setOnClickListener {
            DeviceSettingsViewModel2.openDeviceSettings(activity)
        }

        binding.workWithItem.setOnClickListener{
            val context = requireActivity()
            context.startActivity(
                Intent(context, FragmentContainerActivity::class.java)
                    .putExtra("fragment_class", WorkWithFragment::class.java.name)
                    .putExtra("arguments", null as Bundle?)
            )
        }

        binding.updateItem.setOnClickListener {
            mainViewModel.openStoreListing(requireContext())
        }

        binding.aboutItem.setOnClickListener{
            // AboutActivity.start does nothing if activity is null.
            AboutActivity.start(activity)
        }


    }
}
