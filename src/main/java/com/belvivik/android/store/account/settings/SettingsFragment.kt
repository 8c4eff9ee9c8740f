/*
 * Runs the account settings screen: four switches start from User.current, and a row shows the app
 * cache size with a clear-cache action. Three of the switches send their new value through
 * AccountApi.updateProfile. If the request fails, the switch flips back through
 * setCheckedSilently, whose revertingSwitch flag stops that listener from sending another request.
 * Requests and cache deletion run on the io scheduler, report on the main thread, and are added to
 * mDisposables. The view binding exists only from onCreateView to onDestroyView, so the
 * clear-cache callback reads it through _binding.
 */
package com.belvivik.android.store.account.settings

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import com.afollestad.materialdialogs.callbacks.onCancel
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.User
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.AccountApi
import com.belvivik.android.store.service.CallForegroundService
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import app.ui.binding.SettingsBinding
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SettingsFragment : BaseFragment() {

    private var _binding: SettingsBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so use it only while the view
     * exists.
     */
    private val binding get() = _binding!!

    /**
     * True only inside setCheckedSilently; the push, call and two-factor listeners return early
     * while it is set.
     */
    private var revertingSwitch = false

    /**
     * CompoundButton calls its change listener synchronously inside setChecked, so the flag must
     * be raised before the assignment and lowered after it.
     */
    private fun setCheckedSilently(button: CompoundButton, checked: Boolean) {
        revertingSwitch = true
        button.isChecked = checked
        revertingSwitch = false
    }

    /**
     * Returns the internal and external app cache sizes combined, in megabytes. Any exception
     * gives 0.0, because total is only assigned after both lengths are read.
     */
    private val cacheSize: Double
        get() {
            var total = 0.0
            try {
                val internal = FileUtils.getLength(PathUtils.getInternalAppCachePath())
                val external = FileUtils.getLength(PathUtils.getExternalAppCachePath())
                // The first operand is converted to Double so the whole sum is Double, then
                // divided by 1024 twice; for example 4194304 bytes gives 4.0.
                total = (internal.toDouble() + external) / 1024 / 1024.0
            } catch (_: Exception) {
            }
            return total
        }

    @SuppressLint("SetTextI18n")
    private fun clearCache() {
        // Deletes the contents of both cache directories on the io thread, and reports a failure
        // to onError instead of throwing.
        Single
            .create<Unit> { emitter ->
                try {
                    FileUtils.deleteAllInDir(PathUtils.getInternalAppCachePath())
                    FileUtils.deleteAllInDir(PathUtils.getExternalAppCachePath())
                    emitter.onSuccess(Unit)
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe(
                {
                    // The view may be gone by the time deletion finishes, so a null _binding skips
                    // the update; otherwise the size is measured again after deletion.
                    _binding?.tvCacheSize?.text = "${"%.2f".format(cacheSize)}MB"
                },
            ).addToComposite(mDisposables)
    }

    /**
     * The switch already shows the requested state when this runs, so isChecked is the value sent
     * to the server.
     */
    private fun toggleCallNotification(swMuteCall: SwitchCompat) {
        AccountApi
            .updateProfile(mapOf("allow_call_notification" to swMuteCall.isChecked.toString()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .collectError()
            .subscribe({
                // Only after the server accepts does the local user copy change and the foreground
                // service start or stop to match.
                User.current?.isCallNotificationEnabled = swMuteCall.isChecked

                if (swMuteCall.isChecked) {
                    CallForegroundService.start(requireContext(), "action.start")
                } else {
                    CallForegroundService.stop(requireContext())
                }
            }, { error ->
                showErrorToast(context, error)
                // Puts the switch back to its previous state without sending a second request.
                setCheckedSilently(swMuteCall, !swMuteCall.isChecked)
            }).addToComposite(mDisposables)
    }

    /**
     * Same pattern as toggleCallNotification, for the push flag and without a service.
     */
    private fun togglePushNotification(swNotification: SwitchCompat) {
        AccountApi
            .updateProfile(mapOf("allow_push_notification" to swNotification.isChecked.toString()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .collectError()
            .subscribe({
                User.current?.isPushNotificationEnabled = swNotification.isChecked
            }, { error ->
                showErrorToast(context, error)
                setCheckedSilently(swNotification, !swNotification.isChecked)
            }).addToComposite(mDisposables)
    }

    /**
     * Same pattern again, for the two-factor sign-in flag.
     */
    private fun toggleTwoFactorSignIn(swTfs: SwitchCompat) {
        AccountApi
            .updateProfile(mapOf("enable_two_factor_login" to swTfs.isChecked.toString()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .collectError()
            .subscribe({
                User.current?.isTwoFactorSignInEnabled = swTfs.isChecked
            }, { error ->
                showErrorToast(context, error)
                setCheckedSilently(swTfs, !swTfs.isChecked)
            }).addToComposite(mDisposables)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Passes false so the fragment host, not the inflater, attaches the root to the container.
        _binding = SettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the destroyed view is not kept; later async callbacks then see
        // null.
        _binding = null
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(R.string.setting_general_title))

        // Push Notification
        binding.swPushNotification.isChecked = User.current?.isPushNotificationEnabled ?: false
        // Each real user toggle sends one request; silent reverts are ignored.
        binding.swPushNotification.setOnCheckedChangeListener { swNotification, _ ->
            if (revertingSwitch) return@setOnCheckedChangeListener
            togglePushNotification(swNotification as SwitchCompat)
        }

        // Call Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The call notification row is shown only on API 26 (O) and later.
            binding.vCallNotification.visibility = View.VISIBLE
        } else {
            binding.vCallNotification.visibility = View.GONE
        }
        // Each initial state is set before its listener is attached, so loading the screen sends
        // no requests.
        binding.swCallNotification.isChecked = User.current?.isCallNotificationEnabled ?: false
        binding.swCallNotification.setOnCheckedChangeListener { swCallNotification, _ ->
            if (revertingSwitch) return@setOnCheckedChangeListener
            // Turning the switch on first asks for confirmation; Cancel or a cancel event turns it
            // back off silently. Turning it off sends the request at once.
            if (swCallNotification.isChecked) {
                DialogUtils.createDialog(
                    requireContext(),
                    message = getString(R.string.setting_general_allow_foreground),
                    positiveText = getString(R.string.dialog_action_ok),
                    negativeText = getString(R.string.dialog_action_cancel),
                    cancelable = false,
                    onPositive = { toggleCallNotification(swCallNotification as SwitchCompat) },
                    onNegative = { setCheckedSilently(swCallNotification, false) },
                    configuration = { it.onCancel { setCheckedSilently(swCallNotification, false) } },
                )
            } else {
                toggleCallNotification(swCallNotification as SwitchCompat)
            }
        }

        // Same initial-state-then-listener order as the other switches.
        binding.sw2fc.isChecked = User.current?.isTwoFactorSignInEnabled ?: false
        binding.sw2fc.setOnCheckedChangeListener { swFcNotification, _ ->
            if (revertingSwitch) return@setOnCheckedChangeListener
            toggleTwoFactorSignIn(swFcNotification as SwitchCompat)
        }

        binding.swAec.isChecked = User.current?.isAecEnabled ?: false
        // This switch only updates the local user copy: it sends no request and has no revert
        // guard.
        binding.swAec.setOnCheckedChangeListener { swAecNotification, _ ->
            User.current?.isAecEnabled = swAecNotification.isChecked
        }

        // "%.2f" uses the default locale and shows two decimals, so 4.0 appears as "4.00MB".
        binding.tvCacheSize.text = "${"%.2f".format(cacheSize)}MB"
        // Tapping the cache row opens a confirmation dialog, and only its positive action clears
        // the cache.
        binding.vCache.setOnClickListener {
            DialogUtils.createDialog(
                requireContext(),
                message = getString(R.string.dialog_general_setting_clean_cache_message),
                positiveText = getString(R.string.dialog_action_ok),
                negativeText = getString(R.string.dialog_action_cancel),
                onPositive = { clearCache() },
            )
        }
    }
}
