/*
 * Shows the last Wi-Fi pairing step of the Y0510 camera onboarding and sends the user on to the
 * next, already-bound or failure screen. The starting state comes from the pair_state argument.
 * loadDatas calls actionPairing, which hands Success or Connecting to the shared wifiPairStatus
 * and schedules a one-minute verifyBinding retry. Results of verifyBinding reach
 * showWifiBoundStatus, which turns them into a status, and the callback given to wifiPairStatus.h
 * passes each status to changeTextForPair to update the view. The view model is activity-scoped,
 * so its status and boundInfo are shared with the activity's other fragments.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0510

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.util.DeviceBoundStore
import databinding.Camera55Binding
import dialog.FragmentNavigator
import dialog.withArgs
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import res.IdRes
import res.StringRes

class Y0510Camera55Fragment : BaseFragment() {
    private var _binding: Camera55Binding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws
     * a NullPointerException from the !! operator.
     */
    private val binding get() = _binding!!

    private val pairingViewModel: Y0510CameraViewModel by activityViewModels()

    /**
     * Holds the one-minute verification timer; actionPairing replaces it, and it is disposed when
     * Success, Fail or AlreayPair arrives or when the fragment is destroyed.
     */
    private var disposable: Disposable? = null

    /**
     * True when newInstance was called with success = true; this skips the boundInfo verification
     * in initDataObserves and starts the screen at Success instead of Connecting.
     */
    private var pairState = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            pairState = it.getBoolean(PAIR_STATE)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = Camera55Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun initViews() {
        setTitle(getString(StringRes.y0510_title_5))
        setActionText(getString(StringRes.dialog_action_cancel))
        binding.titleBar.backButton.setVisibility(View.GONE)
    }

    override fun loadDatas() {
        actionPairing()
    }

    override fun initListeners() {
        setActionListener { (activity as Y0510CameraActivity).actionForCancel() }
        // The callback is tied to the view lifecycle, so the back key does nothing only while this
        // view exists.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressCallback())
        binding.btnNext.setOnClickListener {
            // An already-bound device closes the whole activity instead of going on to
            // Y0510Camera6Fragment.
            if (pairingViewModel.wifiPairStatus.e() == Y0510Camera3Fragment.WifiPairStatus.AlreayPair) {
                activity?.finish()
            } else {
                goNext()
            }
        }
    }

    override fun initDataObserves() {
        // Verify the binding as soon as bound device info arrives
        if (!pairState) {
            DeviceBoundStore.boundInfo.h(viewLifecycleOwner) {
                if (it != null) {
                    pairingViewModel.verifyBinding(
                            success = { showWifiBoundStatus(true) },
                            error = { showWifiBoundStatus(false) }
                    )
                }
            }
        }
        DeviceBoundStore.alreadyBoundInfo.n(null)
        DeviceBoundStore.alreadyBoundInfo.h(viewLifecycleOwner) {
            if (it != null) {
                pairingViewModel.wifiPairStatus.n(Y0510Camera3Fragment.WifiPairStatus.AlreayPair)
            }
        }
        pairingViewModel.wifiPairStatus.n(null)
        pairingViewModel.wifiPairStatus.h(viewLifecycleOwner) {
            changeTextForPair(it)
        }
    }

    private fun actionPairing() {
        if (pairState) {
            pairingViewModel.wifiPairStatus.n(Y0510Camera3Fragment.WifiPairStatus.Success)
        } else {
            pairingViewModel.wifiPairStatus.n(Y0510Camera3Fragment.WifiPairStatus.Connecting)
        }
        // Any earlier timer is dropped first, so repeated calls never leave two verifications
        // pending.
        disposable?.dispose()
        // If nothing has disposed it after one minute, verifyBinding runs once more on the main
        // thread; for example, a device still Connecting after 60 seconds gets checked again.
        disposable = Observable.timer(1, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    pairingViewModel.verifyBinding(
                            success = { showWifiBoundStatus(true) },
                            error = { showWifiBoundStatus(false) }
                    )
                }
    }

    private fun changeTextForPair(status: Y0510Camera3Fragment.WifiPairStatus?) {
        val textTitle = binding.headLine
        when (status) {
            Y0510Camera3Fragment.WifiPairStatus.Connecting -> {
                binding.headLine.setText(getString(StringRes.y0510_step_55_1))
                binding.connectIV.invalidate()
                binding.connectIV.setVisibility(View.VISIBLE)
                binding.connectIV.startLoadingAnimation()
                binding.btnNext.setVisibility(View.GONE)
            }
            Y0510Camera3Fragment.WifiPairStatus.Success -> {
                disposable?.dispose()
                binding.btnNext.setVisibility(View.VISIBLE)
                binding.connectIV.success()
                val data = pairingViewModel.boundInfo
                // The serial number comes from the view model's boundInfo first and then from the
                // one in DeviceBoundStore; nothing is saved when both are null.
                val sn = data?.sn ?: DeviceBoundStore.boundInfo.e()?.sn
                if (sn != null) {
                    pairingViewModel.saveSerialNumber(sn)
                }
                binding.headLine.setText(getString(StringRes.y0510_step_55_2))
            }
            Y0510Camera3Fragment.WifiPairStatus.Fail -> {
                disposable?.dispose()
                // A failure replaces this screen with Y0510FailedFragment in contentFrame.
                goPairFailedFragment()
            }
            Y0510Camera3Fragment.WifiPairStatus.AlreayPair -> {
                disposable?.dispose()
                binding.connectIV.setVisibility(View.GONE)
                binding.btnNext.setVisibility(View.VISIBLE)
                textTitle.setText(getString(StringRes.doorbell_step_5_2_already))
            }
            else -> {}
        }
    }

    private fun goPairFailedFragment() {
        FragmentNavigator.showFragment(
                parentFragmentManager,
                Y0510FailedFragment.newInstance(),
                IdRes.contentFrame
        )
    }

    fun showWifiBoundStatus(isSuccess: Boolean) {
        if (isSuccess) {
            pairingViewModel.wifiPairStatus.n(Y0510Camera3Fragment.WifiPairStatus.Success)
        } else {
            // Comparing with true treats a null deviceAlreadyBound as not bound, so a failed check
            // with null or false becomes Fail and only true becomes AlreayPair.
            if (pairingViewModel.deviceAlreadyBound == true) {
                pairingViewModel.wifiPairStatus.n(Y0510Camera3Fragment.WifiPairStatus.AlreayPair)
            } else {
                pairingViewModel.wifiPairStatus.n(Y0510Camera3Fragment.WifiPairStatus.Fail)
            }
        }
    }

    private fun goNext() {
        val data = pairingViewModel.boundInfo
        FragmentNavigator.showFragment(
                parentFragmentManager,
                Y0510Camera6Fragment.newInstance(data?.sn),
                IdRes.contentFrame
        )
    }

    class BackPressCallback : OnBackPressedCallback(true) {
        /**
         * The callback is created enabled and this handler is empty, so a back press that reaches
         * it is consumed with no action.
         */
        override fun handleOnBackPressed() {
        }
    }

    companion object {
        private const val PAIR_STATE = "pair_state"
        fun newInstance(success: Boolean) =
                Y0510Camera55Fragment().withArgs {
                    // The success flag is stored under pair_state and read back into pairState in
                    // onCreate.
                    it.putBoolean(PAIR_STATE, success)
                }
    }
}
