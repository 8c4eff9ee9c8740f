/*
 * Shows a device's cloud storage subscription and lets the user start a trial. On view creation
 * the numeric subscription status is mapped to a State. Assigning state runs an observer that sets
 * the status text, the expiry text and the trial button's visibility. A successful trial
 * activation stores the returned subscription on the device and then sets TRIAL, which refreshes
 * the views. The observer touches binding, so state may be assigned only while the view exists.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0410

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.base.BaseFragmentNew
import com.belvivik.android.store.model.bean.Device
import common.DeviceManager
import common.PageTracker
import common.showError
import databinding.CloudStorageSettingBinding
import ext.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.properties.Delegates
import rx.checkError
import rx.collectError
import rx.extractData
import rx.showLoadingHUD
import service.SubscriptionService

@SuppressLint("SetTextI18n")
class CloudStorageSettingFragment : BaseFragmentNew() {
    companion object {
        const val KEY_ID = "device_id"
    }

    enum class State {
        INACTIVE,
        TRIAL,
        ACTIVE,
        OUTDATED,
    }

    private var _binding: CloudStorageSettingBinding? = null
    internal val binding get() = _binding!!

    /**
     * Runs on every assignment, even of an unchanged value; INACTIVE makes no changes, so the
     * views keep whatever the layout or an earlier state set.
     */
    private var state: State by Delegates.observable(State.INACTIVE) { _, _, new ->
        when (new) {
            State.TRIAL -> {
                binding.expiresText.visibility = View.VISIBLE
                binding.expiresText.text = "The trial will end on ${device.subscription?.expiresDate}"
                binding.statusText.visibility = View.VISIBLE
                binding.statusText.text = "In Trial"
                binding.trialButton.visibility = View.GONE
            }
            State.ACTIVE -> {
                binding.expiresText.visibility = View.VISIBLE
                binding.expiresText.text = "The trial will end on ${device.subscription?.expiresDate}"
                binding.statusText.visibility = View.VISIBLE
                binding.statusText.text = "Active"
                binding.trialButton.visibility = View.GONE
            }
            State.OUTDATED -> {
                // Hides the status text, the expiry text and the trial button.
                binding.expiresText.visibility = View.GONE
                binding.statusText.visibility = View.GONE
                binding.trialButton.visibility = View.GONE
            }
            else -> {}
        }
    }

    /**
     * Resolved again on each access; the !! throws when the argument is absent or DeviceManager
     * returns null.
     */
    internal val device: Device get() = arguments?.getString(KEY_ID)?.let { DeviceManager.findDevice(it) }!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = CloudStorageSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        PageTracker.trackPage(this, "Cloud Storage")

        binding.trialButton.setOnClickListener { startTrial() }

        val status = device.subscription?.status
        // Only 1, 2 and 4 map to states other than OUTDATED; 3, 5, 6, a null status and any
        // unlisted number all give OUTDATED. For example, status 4 gives ACTIVE and shows
        // "Active".
        state = when (status) {
            1 -> State.INACTIVE
            2 -> State.TRIAL
            3 -> State.OUTDATED
            4 -> State.ACTIVE
            5 -> State.OUTDATED
            6 -> State.OUTDATED
            else -> State.OUTDATED
        }
    }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread, because
     * the success handler changes views.
     */
    private fun startTrial() {
        SubscriptionService.activateTrial(device.sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({ subscription ->
                device.subscription = subscription
                // Must come after the subscription is stored, since the TRIAL branch reads the
                // expiry date from device.subscription.
                state = State.TRIAL
            }, {
                // On failure state stays the same, so the trial button stays as it was.
                showError(context, it)
            }).addTo(disposables)
    }
}
