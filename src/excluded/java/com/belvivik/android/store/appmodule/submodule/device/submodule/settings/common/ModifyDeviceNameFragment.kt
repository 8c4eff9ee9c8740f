/*
 * Edits a device's name: the device is found through the KEY_ID argument, its current name fills
 * the text field, and a counter shows how many of 50 characters remain. save rejects blank input
 * with a toast and navigates back without a request when the name is unchanged. Otherwise it sends
 * the new name to DeviceService.updateDeviceInfo on the io scheduler and handles the result on the
 * main thread. On success it renames the local Device, removes its sn entry from DeviceBoundStore
 * and navigates back.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showToast
import com.belvivik.android.wuuklib.util.setTextChangeListener
import databinding.ModifyDeviceNameBinding
import dialog.DisposableUtils
import dialog.FragmentNavigator2
import res.StringRes
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import rxutil.bindLifecycle
import rxutil.handleErrors
import rxutil.withProgress
import repository.DeviceRepository

class ModifyDeviceNameFragment : BaseFragment() {

    private var _binding: ModifyDeviceNameBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span hits the !!
     * on null and throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = ModifyDeviceNameBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the destroyed view is not held; any later read of binding
        // throws.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ToolbarHelper.setTitle(this, getString(StringRes.update_device_name_title))

        binding.nameEt.setTextChangeListener {
            // Remaining count is 50 minus the current length, so 12 characters shows 38.
            binding.lengthTv.text = getString(StringRes.text_length_limit_50, 50 - it.length)
        }

        binding.nameEt.setText(getDevice()?.name)

        binding.saveBtn.setOnClickListener { save() }
    }

    private fun save() {
        // Without a device the click does nothing, with no toast or navigation.
        val device = getDevice() ?: return
        val newName = binding.nameEt.text?.toString()

        // isNullOrBlank also treats input made only of spaces as empty.
        if (newName.isNullOrBlank()) {
            showToast(context, getString(StringRes.update_device_name_tips))
            return
        } else if (newName == device.name) {
            FragmentNavigator2.navigateBack(this)
            return
        }

        // Only the device_name field is sent, keyed by the device's sn.
        val disposable = DeviceService
            .updateDeviceInfo(device.sn, mapOf(Pair("device_name", newName)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifecycle(requireContext())
            .handleErrors()
            .withProgress()
            .subscribe({
                // The local name is changed only after the server call succeeds; on failure it
                // keeps its old value.
                device.name = newName
                DeviceBoundStore.getStore().remove(device.sn)
                FragmentNavigator2.navigateBack(this)
            }, { error ->
                showError(context, error)
            })
        DisposableUtils.addTo(disposable, mDisposables)
    }

    private fun getDevice(): Device? {
        val id = arguments?.getString(KEY_ID) ?: return null
        return DeviceRepository.findById(id)
    }

    companion object {
        const val KEY_ID = "device_id"
    }

}
