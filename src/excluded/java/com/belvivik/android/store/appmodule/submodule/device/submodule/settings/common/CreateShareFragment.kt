/*
 * Shows a form for sharing a device with someone by email. The send button checks that the email
 * is not blank. It then calls `createShare` with the device id taken from the fragment arguments,
 * and goes back on success or shows the error. The view binding exists only between `onCreateView`
 * and `onDestroyView`.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showMessage
import dialog.DisposableUtils
import dialog.FragmentNavigator2
import databinding.FragmentCreateShareBinding
import res.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import rx.RxUtils

class CreateShareFragment : BaseFragment() {
    /**
     * Holds the binding only while the view exists. It is null before `onCreateView` and after
     * `onDestroyView`.
     */
    private var _binding: FragmentCreateShareBinding? = null

    companion object {
        const val KEY_ID = "device_id"
    }

    /**
     * Throws if read outside the view's lifetime.
     */
    private val binding
        get() = _binding!!

    /**
     * If the arguments or the key are missing, this yields an empty string, which is still sent to
     * `createShare`.
     */
    private val deviceId
        get() = arguments?.getString(KEY_ID) ?: ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = FragmentCreateShareBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment holds no destroyed views.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // set title
        ToolbarHelper.setTitle(this, getString(R.string.share_device_title))

        binding.createButton.setOnClickListener {
            create()
        }
    }

    private fun create() {
        val email = binding.emailInput.text?.toString()
        // A null or whitespace-only email stops here. Other values are sent untrimmed, so " a@b "
        // keeps its spaces.
        if (email.isNullOrBlank()) {
            showMessage(context, getString(R.string.share_device_tips1))
            return
        }

        // Runs the request on the IO scheduler and delivers results on the main thread, where the
        // callbacks touch UI.
        val single = DeviceService.api.createShare(deviceId, email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val disposable = RxUtils.handleErrors(RxUtils.checkResult(RxUtils.withLoading(single, requireContext())))
            .subscribe(
                {
                    FragmentNavigator2.goBack(this)
                },
                {
                    showError(context, it)
                })
        // Registers the subscription in `mDisposables`.
        DisposableUtils.addTo(disposable, mDisposables)
    }
}
