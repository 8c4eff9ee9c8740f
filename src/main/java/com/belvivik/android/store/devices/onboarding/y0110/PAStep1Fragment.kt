/*
 * Runs the first power step of the Y0110 onboarding and lets the user move on only once the
 * activity-scoped Y0110CameraViewModel holds a token. Continue goes straight to step 2 if a token
 * exists. Otherwise it requests one under a loading indicator. If that request fails, a blocking
 * dialog appears; its OK opens MainActivity and finishes this activity 200 ms later through a
 * main-thread Handler.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.ui.binding.PairPowerBinding
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator

class PAStep1Fragment : BaseFragment() {
    companion object {
        fun create(): PAStep1Fragment = PAStep1Fragment()
    }

    /**
     * Non-null only between onCreateView and onDestroyView, which is why initListeners reaches the
     * views through safe calls.
     */
    private var binding: PairPowerBinding? = null
    /**
     * Created in onCreateView and released in onDestroy; its only job is to delay finishing the
     * activity.
     */
    private var mHandler: Handler? = null

    /**
     * Scoped to the host activity, so a token stored here stays visible to the later step
     * fragments of the same activity.
     */
    private val pairViewModel: Y0110CameraViewModel by activityViewModels()

    private fun actionForNoToken() {
        // Skipped when the fragment has no context; the dialog can't be cancelled or dismissed by
        // an outside touch, so OK is the only way out.
        context?.let {
            DialogUtils.createDialog(
                context = it,
                message = getString(StringResources.something_wrong),
                positiveText = getString(StringResources.dialog_action_ok),
                onPositive = { gotoDashboard() },
                cancelable = false,
                canceledOnTouchOutside = false
            )
        }
    }

    private fun goNext() {
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            PAStep2Fragment.create(),
            ViewIds.contentFrame
        )
    }

    override fun initListeners() {
        setActionListener { (activity as Y0110OnboardingActivity).actionForCancel() }

        binding?.continueBtn?.setOnClickListener {
            val tokenJson = pairViewModel.tokenInfo
            if (tokenJson != null) {
                goNext()
            } else {
                // Drops the view model's earlier subscriptions before starting a fresh token
                // request.
                pairViewModel.clearSubscriptions()
                showLoading()
                // Both callbacks hide the loading indicator after acting: success advances to step
                // 2, and error shows the blocking dialog.
                pairViewModel.createToken(
                    onSuccess = {
                        goNext()
                        hideLoading()
                    },
                    onError = {
                        actionForNoToken()
                        hideLoading()
                    },
                    onPre = {}
                )
            }
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0110_power_title_1))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PairPowerBinding.inflate(inflater, container, false)
        mHandler = Handler(Looper.getMainLooper())
        return binding!!.root
    }

    override fun onDestroy() {
        // Removes a pending delayed finish so it can't run after this fragment is destroyed.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private fun gotoDashboard() {
        MainActivity.start(context)

        finishSelf()
    }

    private fun finishSelf() {
        // If onDestroy has already nulled the handler, nothing is posted and the activity is not
        // finished here.
        mHandler?.postDelayed({
            activity?.finish()
        }, 200)
    }
}
