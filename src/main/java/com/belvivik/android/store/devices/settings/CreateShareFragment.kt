/*
 * Shows a form that shares one device, whose id is taken from the fragment arguments, with an
 * email address. Tapping the send button checks the email field, then calls DeviceApi.shareDevice
 * on the IO scheduler and handles the result on the main thread. On success the fragment pops
 * itself off the back stack; on failure it shows an error toast.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.CreateShareBinding
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CreateShareFragment : BaseFragment() {

    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!
    private var _binding: CreateShareBinding? = null

    /**
     * Re-read on each access; throws when the fragment was created without a KEY_ID string
     * argument.
     */
    private val deviceId: String get() = arguments?.getString(KEY_ID)!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = super.onCreateView(inflater, container, savedInstanceState).also {
        // The base view is discarded, and the inflated binding's root is returned instead.
        _binding = CreateShareBinding.inflate(inflater, container, false)
    }.run {
        binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the binding does not outlive its view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(StringResources.share_device_title))
        // onclick
        binding.sendBtn.setOnClickListener {
            create()
        }
    }

    private fun create() {
        val email = binding.emailEt.text?.toString()
        // Null, empty or whitespace-only input, such as "  ", stops here with a hint toast and
        // sends no request.
        if (email.isNullOrBlank()) {
            showToast(
                context, getString(StringResources.share_device_tips1),
            )
            return
        }
        val single = DeviceApi.shareDevice(deviceId, email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // The subscription is added to mDisposables instead of being kept in this fragment.
        single.showLoadingHUD(requireContext()).checkError().collectError()
            .subscribe({ popBackStackIfAdded() }) { e ->
                showErrorToast(context, e)
            }.addToComposite(mDisposables)
    }

    companion object {
        /**
         * Callers must put the device id under this key.
         */
        const val KEY_ID = "device_id"
    }
}
