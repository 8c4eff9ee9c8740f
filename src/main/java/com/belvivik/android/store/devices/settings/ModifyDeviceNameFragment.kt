/*
 * Lets the user rename a device. The field starts with the device's current name, and a counter
 * shows how many characters are left. Each suggestion view copies its text into the field. save()
 * checks the input first. It then sends the new name through DeviceApi on an IO thread. On success
 * it updates the local device, publishes its sn through StoreViewModelHolder and closes the
 * screen.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.onTextChanged
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import app.ui.binding.PairNameBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ModifyDeviceNameFragment : BaseFragment() {
    private var _binding: PairNameBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, because _binding is set in the first and
     * cleared in the second. Reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Resolved on first access from the EXTRA_DEVICE_ID argument through
     * DeviceManager.findDeviceBySn. If the argument is absent or no device matches, the !! throws
     * at that first use, which is onViewCreated.
     */
    private val device by lazy {
        arguments?.getString(EXTRA_DEVICE_ID)?.let { DeviceManager.findDeviceBySn(it) }!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = PairNameBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs before _binding is cleared, while the activity may still be attached.
        activity?.let { KeyboardUtils.hideSoftInput(it) }
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(getString(StringResources.update_device_name_title))

        // Shows how many of the 50 allowed characters are left
        binding.userEmail.onTextChanged {
            // For example, a 7-character name such as "Kitchen" gives 50 - 7 = 43 remaining.
            val remaining = 50 - it.length
            binding.nameRemaining.text = getString(StringResources.text_length_limit_50, remaining)
        }
        binding.userEmail.setText(device.name)
        binding.continueBtn.text = getString(StringResources.button_action_save)
        binding.continueBtn.setOnClickListener { save() }
        // Each suggestion view must be a TextView for the cast to succeed. Its text replaces the
        // whole field rather than being appended.
        binding.suggest1.setOnClickListener { (it as TextView).let { tv -> binding.userEmail.setText(tv.text) } }
        binding.suggest2.setOnClickListener { (it as TextView).let { tv -> binding.userEmail.setText(tv.text) } }
        binding.suggest3.setOnClickListener { (it as TextView).let { tv -> binding.userEmail.setText(tv.text) } }
        binding.suggest4.setOnClickListener { (it as TextView).let { tv -> binding.userEmail.setText(tv.text) } }
        binding.suggest5.setOnClickListener { (it as TextView).let { tv -> binding.userEmail.setText(tv.text) } }
        binding.suggest6.setOnClickListener { (it as TextView).let { tv -> binding.userEmail.setText(tv.text) } }
    }

    private fun save() {
        val name = binding.userEmail.text?.toString()
        // A null, empty or whitespace-only name shows a hint and keeps the screen open.
        if (name.isNullOrBlank()) {
            showToast(context, getString(StringResources.update_device_name_tips))
            return
        }
        // An unchanged name just leaves the screen without any network call.
        if (name == device.name) {
            popBackStackIfAdded()
            return
        }
        // Only the device_name key is sent. observeOn puts both callbacks on the main thread,
        // where views and the shared LiveData-style value can be touched. The subscription is
        // added to mDisposables so it is tied to the fragment's disposables.
        DeviceApi.updateSettings(device.sn, mapOf("device_name" to name))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .collectError()
            .subscribe({
                // The local name changes only after the request succeeds, and the sn is published
                // so observers of changedDeviceSn can refresh that device.
                device.setName(name)
                StoreViewModelHolder.instance.changedDeviceSn.value = device.sn
                popBackStackIfAdded()
            }, {
                showErrorToast(context, it)
            })
            .addToComposite(mDisposables)
    }

    companion object {
        /**
         * Argument key whose value must be the device's sn, since it is looked up with
         * findDeviceBySn.
         */
        const val EXTRA_DEVICE_ID = "device_id"
    }
}
