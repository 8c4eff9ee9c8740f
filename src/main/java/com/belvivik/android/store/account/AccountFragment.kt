/*
 * Shows the signed-in user's account screen and sends each tap on a menu row to another screen.
 * The portrait and username are redrawn each time StoreViewModelHolder.username emits, but the
 * email and the update badge are set only once per view. The profile, settings and work-with rows
 * open FragmentContainerActivity, naming the fragment class to host in the "fragment_class" extra.
 * The binding exists only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.ui.binding.AccountBinding
import com.belvivik.android.store.MainViewModel
import com.belvivik.android.store.account.help.WorkWithFragment
import com.belvivik.android.store.account.profile.ProfileFragment
import com.belvivik.android.store.account.settings.SettingsFragment
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.base.FragmentContainerActivity
import com.belvivik.android.store.model.User
import com.belvivik.android.store.model.portraitText
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.PermissionUtils

class AccountFragment : BaseFragment() {
  private var _binding: AccountBinding? = null
  /**
   * The !! throws a NullPointerException if the binding is read before onCreateView or after
   * onDestroyView.
   */
  private val binding: AccountBinding
    get() = _binding!!
  /**
   * activityViewModels shares one MainViewModel with the host activity and its other fragments.
   */
  private val mainViewModel by activityViewModels<MainViewModel>()

  companion object {
    const val TAG = "AccountFragment"

    fun newInstance() = AccountFragment()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    super.onCreateView(inflater, container, savedInstanceState)
    _binding = AccountBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Dropping the binding lets the destroyed view be collected, so no listener may touch binding
    // after this.
    _binding = null
  }


  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    with(StoreViewModelHolder) {
      // The observer is tied to viewLifecycleOwner, so it stops with the view; it reads
      // User.current rather than the emitted value.
      username.observe(viewLifecycleOwner) {
        binding.portraitTv.text = User.current?.portraitText
        binding.usernameTv.text = User.current?.username
      }
    }

    binding.run {
      emailTv.text = User.current?.email
      // The badge on the update row shows only when the view model reports a newer app version.
      checkUpdateItem.badgeView.visibility =
        if (mainViewModel.hasNewerAppVersion()) View.VISIBLE else View.GONE

      userVg.setOnClickListener {
        val context: Context = requireActivity()
        context.startActivity(
          Intent(context, FragmentContainerActivity::class.java)
            .putExtra("fragment_class", ProfileFragment::class.java.name)
            .putExtra("arguments", null as Bundle?)
        )
      }
      subscriptionItem.setOnClickListener {
        SubscriptionActivity.start(activity)
      }
      quickReplyItem.setOnClickListener {
        QuickReplyActivity.start(activity)
      }
      settingsItem.setOnClickListener {
        val context: Context = requireActivity()
        context.startActivity(
          Intent(context, FragmentContainerActivity::class.java)
            .putExtra("fragment_class", SettingsFragment::class.java.name)
            .putExtra("arguments", null as Bundle?)
        )
      }
      helpItem.setOnClickListener {
        HelpCenterActivity.launch(activity)
      }
      appPermissionsItem.setOnClickListener {
        PermissionUtils.openAppPermissions(activity)
      }
      workWithItem.setOnClickListener {
        val context: Context = requireActivity()
        context.startActivity(
          Intent(context, FragmentContainerActivity::class.java)
            .putExtra("fragment_class", WorkWithFragment::class.java.name)
            .putExtra("arguments", null as Bundle?)
        )
      }
      checkUpdateItem.setOnClickListener {
        // requireContext throws if the fragment is detached, but a click can only arrive while the
        // view exists.
        mainViewModel.openMarket(requireContext())
      }
      aboutItem.setOnClickListener {
        AboutActivity.launch(activity)
      }
    }
  }

}
