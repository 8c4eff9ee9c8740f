/*
 * Runs the whole doorbell pairing from one fragment. The step is kept in the activity-scoped
 * viewModel, and showStep reacts to each change by showing that step's layout and starting its
 * work. Entering Step41 scans for networks, and entering Step5 starts a poll of the bound status.
 * Binding can be reported by that poll or by the MQTT boundDeviceInfo event. onBound accepts only
 * the first report while the pairing status is Connecting. Changes to wifiPairStatus then move the
 * flow on: Success goes to Step6, and Fail or AlreayPair go to Step8. pairAgain resets the token
 * and bound info so the flow can start again at Step2.
 */
package com.belvivik.android.store.devices.onboarding.doorbell

import android.net.wifi.ScanResult
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.onboarding.WifiListAdapter
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.WifiScanHelper
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.onTextChanged
import app.ui.binding.DoorbellFragmentBinding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * The W0001 doorbell pairing on one screen, one layout per step: power up (Step2), get the
 * doorbell ready (Step3), pick the Wi-Fi (Step41) and its password (Step42), play the credentials
 * as sound (Step43), wait for the doorbell to bind (Step5), name it (Step6), done (Step7) or
 * failed (Step8). Binding is seen through the bound poll or the MQTT device_sn event for this
 * pairing's token.
 */
class DoorbellFragment : BaseFragment() {

    companion object {
        fun newInstance() = DoorbellFragment()

        /** Poll interval and give-up time of the bound check, in seconds. */
        private const val POLL_SECONDS = 5L
        /**
         * 120 / 5 gives 24 polls. The first runs 5 seconds after Step5 starts and the last at 120
         * seconds.
         */
        private const val TIMEOUT_SECONDS = 120L
    }

    enum class DoorbellStep { Step2, Step3, Step41, Step42, Step43, Step5, Step6, Step7, Step8 }

    /**
     * Init after a reset, Connecting while waiting at Step5. Success leads to Step6; Fail and
     * AlreayPair lead to Step8, where AlreayPair also chooses the message.
     */
    enum class WifiPairStatus { Init, Connecting, Success, Fail, AlreayPair }

    /**
     * Start shows the scanned list, and UserFailed shows the field for typing a network name.
     */
    enum class WifiListStatus { Start, UserFailed }

    private var _binding: DoorbellFragmentBinding? = null
    private val binding get() = _binding!!
    private val viewModel: DoorbellViewModel by activityViewModels()

    /**
     * Stopped when the check button moves on to Step5, and again in onDestroyView, so sound does
     * not keep playing after leaving the step.
     */
    private val soundPairer = WifiSoundPairer()
    private var wifiListAdapter: WifiListAdapter? = null
    /**
     * Set only by chooseWifi. It is read by the Step42 headline and by playCredentials.
     */
    private var ssid = ""
    /**
     * The running bound-status poll. It is disposed before a new one starts, when binding is seen,
     * and in onDestroyView.
     */
    private var poll: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DoorbellFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        poll?.dispose()
        soundPairer.stopPlaying()
        _binding = null
        super.onDestroyView()
    }

    /** Back inside the flow goes one step back; true means the press was used here. */
    fun onBackPress(): Boolean {
        // Step2 and every step from Step5 on return false, so the press is left to the caller.
        // Going back to Step41, for example from Step42, scans again, because showStep calls
        // startWifiList.
        val back = when (viewModel.stepLiveData.value) {
            DoorbellStep.Step3 -> DoorbellStep.Step2
            DoorbellStep.Step41 -> DoorbellStep.Step3
            DoorbellStep.Step42 -> DoorbellStep.Step41
            DoorbellStep.Step43 -> DoorbellStep.Step42
            else -> return false
        }
        viewModel.setStep(back)
        return true
    }

    override fun initViews() {
        setTitle(getString(StringResources.doorbell_title))
        wifiListAdapter = WifiListAdapter()
        binding.wifiRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.wifiRecyclerView.adapter = wifiListAdapter
    }

    override fun initListeners() {
        binding.continueBtn.setOnClickListener { onContinue() }
        wifiListAdapter?.setOnItemClickListener { _, _, position ->
            wifiListAdapter?.getItem(position)?.let { chooseWifi(it.SSID) }
        }
        binding.refreshLayout.setOnRefreshListener {
            val ctx = context ?: return@setOnRefreshListener
            WifiScanHelper.scanOnce(ctx).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ binding.refreshLayout.isRefreshing = false }, { binding.refreshLayout.isRefreshing = false })
                .addToComposite(mDisposables)
        }
        // Unlike the password field, a name made only of spaces keeps the button disabled.
        binding.wifiName.onTextChanged { binding.wifiContinueBtn.isEnabled = it.isNotBlank() }
        binding.wifiContinueBtn.setOnClickListener { chooseWifi(binding.wifiName.text.toString()) }
        binding.password.onTextChanged { binding.passContinueBtn.isEnabled = it.isNotEmpty() }
        binding.passContinueBtn.setOnClickListener { viewModel.setStep(DoorbellStep.Step43) }
        binding.voiceListener.setOnClickListener { playCredentials() }
        // The sound is stopped first. Setting Step5 then starts the bound poll through showStep.
        binding.actionCheckBtn.setOnClickListener {
            soundPairer.stopPlaying()
            viewModel.setStep(DoorbellStep.Step5)
        }
        binding.name.onTextChanged {
            // Counts down from 30. For example, a 12-character name shows 18.
            binding.nameRemaining.text = getString(StringResources.doorbell_step_6_3, 30 - it.length)
        }
        binding.pairFail1Btn.setOnClickListener { pairAgain() }
        binding.exitBtn.setOnClickListener { goDashboard() }
    }

    override fun initDataObserves() {
        viewModel.stepLiveData.observe(viewLifecycleOwner) { showStep(it) }
        viewModel.wifiListStatusLiveData.observe(viewLifecycleOwner) {
            // The two views are always set opposite to each other, so only one of the list and the
            // typed field is visible.
            binding.refreshLayout.visibility = if (it == WifiListStatus.Start) View.VISIBLE else View.GONE
            binding.wifiNameLayout.visibility = if (it == WifiListStatus.Start) View.GONE else View.VISIBLE
        }
        // Cleared first: only a scan made for this screen counts.
        StoreViewModelHolder.wifiScanResults.value = null
        StoreViewModelHolder.wifiScanResults.observe(viewLifecycleOwner) {
            // An empty or null result leaves the last list in the adapter instead of clearing it.
            @Suppress("UNCHECKED_CAST") val list = it as List<ScanResult>?
            if (!list.isNullOrEmpty()) wifiListAdapter?.setNewData(list)
        }
        // The MQTT device_sn event of this pairing's token binds the doorbell; one of another
        // pairing is not ours.
        StoreViewModelHolder.boundDeviceInfo.value = null
        StoreViewModelHolder.boundDeviceInfo.observe(viewLifecycleOwner) {
            // Both this event and the poll can report the same binding; onBound acts only on the
            // first one while the status is Connecting.
            if (it != null && it.token == viewModel.deviceTokenInfo?.deviceToken) onBound()
        }
        StoreViewModelHolder.alreadyPairedInfo.value = null
        StoreViewModelHolder.alreadyPairedInfo.observe(viewLifecycleOwner) {
            // Counted only while waiting at Step5; an already-paired event at any other step is
            // ignored.
            if (it != null && viewModel.stepLiveData.value == DoorbellStep.Step5) {
                viewModel.setWifiPairStatus(WifiPairStatus.AlreayPair)
            }
        }
        viewModel.wifiPairStatusLiveData.observe(viewLifecycleOwner) {
            when (it) {
                // The status is set before the step changes, so Step8 in showStep can read
                // AlreayPair to choose its message.
                WifiPairStatus.Success -> viewModel.setStep(DoorbellStep.Step6)
                WifiPairStatus.Fail, WifiPairStatus.AlreayPair -> viewModel.setStep(DoorbellStep.Step8)
                else -> {}
            }
        }
    }

    /**
     * step4 is the shared container for the three Wi-Fi substeps. LiveData delivers the current
     * step to a new observer, so a recreated view runs the side effects below again for that step.
     */
    private fun showStep(step: DoorbellStep) {
        binding.step2.visibility = if (step == DoorbellStep.Step2) View.VISIBLE else View.GONE
        binding.step3.visibility = if (step == DoorbellStep.Step3) View.VISIBLE else View.GONE
        binding.step4.visibility =
            if (step == DoorbellStep.Step41 || step == DoorbellStep.Step42 || step == DoorbellStep.Step43) View.VISIBLE else View.GONE
        binding.step41.visibility = if (step == DoorbellStep.Step41) View.VISIBLE else View.GONE
        binding.step42.visibility = if (step == DoorbellStep.Step42) View.VISIBLE else View.GONE
        binding.step43.visibility = if (step == DoorbellStep.Step43) View.VISIBLE else View.GONE
        binding.step5.visibility = if (step == DoorbellStep.Step5) View.VISIBLE else View.GONE
        binding.step6.visibility = if (step == DoorbellStep.Step6) View.VISIBLE else View.GONE
        binding.step7.visibility = if (step == DoorbellStep.Step7) View.VISIBLE else View.GONE
        binding.step8.visibility = if (step == DoorbellStep.Step8) View.VISIBLE else View.GONE
        binding.exitBtn.visibility = if (step == DoorbellStep.Step7 || step == DoorbellStep.Step8) View.VISIBLE else View.GONE
        binding.continueBtn.visibility =
            if (step == DoorbellStep.Step2 || step == DoorbellStep.Step3 || step == DoorbellStep.Step6) View.VISIBLE else View.GONE
        when (step) {
            DoorbellStep.Step41 -> startWifiList()
            DoorbellStep.Step42 -> binding.headLine42.text = getString(StringResources.doorbell_network_name) + " " + ssid
            // Each time Step5 is shown, a new poll starts; startPairing disposes the previous one
            // first.
            DoorbellStep.Step5 -> startPairing()
            DoorbellStep.Step8 -> binding.messageTV.text = getString(
                if (viewModel.wifiPairStatusLiveData.value == WifiPairStatus.AlreayPair) StringResources.doorbell_step_5_2_already
                else StringResources.doorbell_step_5_2_failed
            )
            else -> {}
        }
    }

    private fun onContinue() {
        when (viewModel.stepLiveData.value) {
            // The pairing token is made once; the sound carries it to the doorbell.
            DoorbellStep.Step2 -> if (viewModel.deviceTokenInfo != null) {
                viewModel.setStep(DoorbellStep.Step3)
            } else {
                showLoading()
                viewModel.createToken({
                    hideLoading()
                    viewModel.setStep(DoorbellStep.Step3)
                }, {
                    hideLoading()
                    ToastUtils.showLong(it.message ?: getString(StringResources.something_wrong))
                })
            }
            DoorbellStep.Step3 -> viewModel.setStep(DoorbellStep.Step41)
            DoorbellStep.Step6 -> {
                showLoading()
                // The name is trimmed before sending. Step7 is set only from inside this callback.
                viewModel.updateDeviceSettings(binding.name.text?.toString()?.trim()) {
                    hideLoading()
                    viewModel.setStep(DoorbellStep.Step7)
                }
            }
            else -> {}
        }
    }

    /** Without Wi-Fi on the network name is typed in. */
    private fun startWifiList() {
        val ctx = context ?: return
        if (!WifiScanHelper.isWifiEnabled(ctx)) {
            viewModel.setWifiListStatus(WifiListStatus.UserFailed)
            return
        }
        viewModel.setWifiListStatus(WifiListStatus.Start)
        WifiScanHelper.scanOnce(ctx).observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { viewModel.setWifiListStatus(WifiListStatus.UserFailed) })
            .addToComposite(mDisposables)
    }

    private fun chooseWifi(name: String) {
        // The same limit as the other Wi-Fi steps.
        if (name.length > 31) {
            // For example, a 32-character name shows the toast and the flow stays on Step41.
            ToastUtils.showLong(String.format(getString(StringResources.y0310_step_3_1), 31))
            return
        }
        ssid = name
        viewModel.setStep(DoorbellStep.Step42)
    }

    private fun playCredentials() {
        // Without a token nothing plays, and the check button is left as it was.
        val token = viewModel.deviceTokenInfo?.deviceToken ?: return
        // The check button stays disabled while the sound plays. The callback re-enables it
        // through _binding, so it does nothing if the view is gone by then.
        binding.actionCheckBtn.isEnabled = false
        soundPairer.playWifiCredentials(token, ssid, binding.password.text.toString()) {
            _binding?.actionCheckBtn?.isEnabled = true
        }
    }

    /** Polls device/bound until the doorbell reports this token, or gives up after two minutes. */
    private fun startPairing() {
        // Set first, because onBound and the timeout check both act only while the status is
        // Connecting.
        viewModel.setWifiPairStatus(WifiPairStatus.Connecting)
        poll?.dispose()
        // Each tick asks for the bound status without the silent flag. A reported binding goes to
        // onBound.
        poll = Observable.interval(POLL_SECONDS, TimeUnit.SECONDS)
            .take(TIMEOUT_SECONDS / POLL_SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                viewModel.deviceBoundStatus(false, { onBound() }, WifiProvisionCallback { retryWifi, _ ->
                    // 1034: the doorbell belongs to another account, waiting is no use.
                    if (!retryWifi) viewModel.setWifiPairStatus(WifiPairStatus.AlreayPair)
                })
            }, {}, {
                // Runs after all 24 ticks pass without a bind. Fail is set only if the status is
                // still Connecting, so a Success or AlreayPair set in the meantime is kept.
                if (viewModel.wifiPairStatusLiveData.value == WifiPairStatus.Connecting) {
                    viewModel.setWifiPairStatus(WifiPairStatus.Fail)
                }
            })
    }

    private fun onBound() {
        // A binding reported twice, by the poll and by MQTT, is handled only once.
        if (viewModel.wifiPairStatusLiveData.value != WifiPairStatus.Connecting) return
        // Stops further polls, so no tick after this point can call deviceBoundStatus with false.
        poll?.dispose()
        // Silent: fills the bound info and sets the doorbell's PIR over P2P.
        viewModel.deviceBoundStatus(true, {}, WifiProvisionCallback { _, _ -> })
        viewModel.setWifiPairStatus(WifiPairStatus.Success)
    }

    /** A doorbell bound before the failure is released first, so it can bind again. */
    private fun pairAgain() {
        // Clearing the token makes Step2's Continue create a new one. Setting Init clears the old
        // result before the next Step5 sets Connecting.
        val restart = {
            viewModel.deviceTokenInfo = null
            viewModel.deviceBoundInfo = null
            viewModel.setWifiPairStatus(WifiPairStatus.Init)
            viewModel.setStep(DoorbellStep.Step2)
        }
        val sn = viewModel.deviceBoundInfo?.sn
        // With no serial number, or when the doorbell is already paired to another account, the
        // flow restarts without a release call. A release restarts the flow whether it succeeds or
        // fails.
        if (sn == null || viewModel.wifiPairStatusLiveData.value == WifiPairStatus.AlreayPair) {
            restart()
        } else {
            showLoading()
            viewModel.releaseDevice(sn, { hideLoading(); restart() }, { hideLoading(); restart() })
        }
    }

    private fun goDashboard() {
        // Opens MainActivity and finishes this activity, so back does not return to the pairing
        // flow.
        MainActivity.start(context)
        activity?.finish()
    }
}
