/*
 * Lets the user pick a device's watermark mode from three rows and writes each new choice straight
 * to the device. On view creation it binds the list and reads the current mode over the device's
 * p2p link. On success it stores the mode and checks that row; on failure it shows a help dialog
 * and leaves the screen. A click on an unchecked row updates mode, checks that row and calls save,
 * which sends the mode to the device and only toasts on error.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.ListItem
import com.belvivik.android.store.model.Watermark
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.selectItem
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PErrorWithHelp
import app.ui.binding.ListBinding
import io.reactivex.android.schedulers.AndroidSchedulers

class Y0410SeriesWatermarkSettingFragment : BaseFragment() {
    companion object {
        const val EXTRA_DEVICE_ID = "device_id"
    }

    private var _binding: ListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val binding get() = _binding!!

    /**
     * Re-resolved on every access from the serial number argument; throws if the argument is
     * missing or no device matches.
     */
    private val device: Device
        get() = arguments?.getString(EXTRA_DEVICE_ID)?.let { DeviceManager.findDeviceBySn(it) }!!

    private var mode: Watermark.Mode? = null

    /**
     * Built once per fragment instance, so it outlives view recreation; rows are ordered ALL,
     * TIME_ONLY, NONE.
     */
    private val adapter by lazy {
        WatermarkModeAdapter().apply {
            setOnItemClickListener { _, _, position ->
                val index = data.indexOfFirst { it.isChecked }
                if (index == position) {
                    return@setOnItemClickListener
                }
                // A null item or null data ends the click without any change.
                val selected = getItem(position)?.data as Watermark.Mode? ?: return@setOnItemClickListener
                mode = selected
                selectItem(selected)
                save()
            }
            setNewData(
                listOf(
                    ListItem(Watermark.Mode.ALL),
                    ListItem(Watermark.Mode.TIME_ONLY),
                    ListItem(Watermark.Mode.NONE)
                )
            )
        }
    }

    private fun getWatermarkMode() {
        device.p2p.watermarkMode
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                mode = it
                adapter.selectItem(it)
            }, {
                showP2PErrorWithHelp(requireContext(), device.type) { popBackStackIfAdded() }
            })
            .addToComposite(mDisposables)
    }

    private fun save() {
        val m = mode
        // A null mode means there is nothing to write, so the screen is simply closed.
        if (m == null) {
            popBackStackIfAdded()
            return
        }
        device.p2p.setWatermarkMode(m)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
            }, {
                showErrorToast(context, it)
            })
            .addToComposite(mDisposables)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = ListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.watermark_setting_title))
        binding.listRv.layoutManager = LinearLayoutManager(context)
        binding.listRv.adapter = adapter
        getWatermarkMode()
    }
}
