/*
 * Shows two single-choice lists for a device's watermark: which overlay mode to use, and whether
 * the time is shown in 12 or 24 hour format. When the view is created, both adapters are attached
 * and the device's current info is fetched over p2p, so the matching rows can be checked. Tapping
 * an unchecked row moves the check, stores the choice in mode or timeMode, and sends both values
 * together through save. Save needs both fields set, so a tap before they are known closes the
 * screen.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.Watermark
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PConnectError
import app.ui.binding.ListBinding
import io.reactivex.android.schedulers.AndroidSchedulers

class Y0310SeriesWatermarkSettingFragment : BaseFragment() {

    companion object {
        const val EXTRA_DEVICE_ID = "device_id"
    }

    private var _binding: ListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    private val device by lazy {
        // Throws on first access if the argument is missing or no device matches that serial.
        arguments?.getString(EXTRA_DEVICE_ID)?.let { DeviceManager.findDeviceBySn(it) }!!
    }

    /**
     * Stays null until the fetch reports a value or the user taps a row; save leaves the screen
     * while either field is null.
     */
    private var mode: Watermark.Mode? = null
    private var timeMode: Watermark.TimeFormat? = null

    private val modeAdapter by lazy {
        WatermarkSectionAdapter(emptyList()).apply {
            setOnItemClickListener { adapter, _, position ->
                val item = getItem(position)
                if (item?.isHeader == false) {
                    mode = item.t
                    // The currently checked row is compared with the tapped position, so tapping
                    // the already checked row changes nothing and sends no save.
                    val index = data.indexOfFirst { !it.isHeader && it.isChecked }
                    if (index == position) return@setOnItemClickListener
                    getItem(index)?.isChecked = false
                    notifyItemChanged(index)
                    item.isChecked = true
                    notifyItemChanged(position)
                    save()
                }
            }
            setNewData(mutableListOf(
                WatermarkModeEntity(Watermark.Mode.ALL),
                WatermarkModeEntity(Watermark.Mode.TIME_ONLY),
                WatermarkModeEntity(Watermark.Mode.NONE)
            ))
        }
    }

    private val timeAdapter by lazy {
        WatermarkTimeSectionAdapter(emptyList()).apply {
            setOnItemClickListener { adapter, _, position ->
                val item = getItem(position)
                if (item?.isHeader == false) {
                    timeMode = item.t
                    // Same check-moving rule as the mode list, applied to the time format rows.
                    val index = data.indexOfFirst { !it.isHeader && it.isChecked }
                    if (index == position) return@setOnItemClickListener
                    getItem(index)?.isChecked = false
                    notifyItemChanged(index)
                    item.isChecked = true
                    notifyItemChanged(position)
                    save()
                }
            }
            setNewData(mutableListOf(
                WatermarkTimeEntity(Watermark.TimeFormat.F12),
                WatermarkTimeEntity(Watermark.TimeFormat.F24)
            ))
        }
    }

    private fun getWatermarkMode() {
        device.p2p.info
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
               // Only runs when the device reports a watermarkMode; otherwise mode keeps its
               // earlier value and no mode row is checked.
               it?.watermarkMode?.let {
                   mode = Watermark.Mode.fromInt(it)
                   // check mode
                   val index = modeAdapter.data.indexOfFirst { it.t == mode }
                   if (index != -1) {
                       modeAdapter.data[index].isChecked = true
                       modeAdapter.notifyItemChanged(index)
                   }
               }

                // A missing time format falls back to F24's value, so timeMode is always set after
                // a successful fetch.
                timeMode = Watermark.TimeFormat.fromInt(it?.timeFormat ?: Watermark.TimeFormat.F24.value)
                // check time format
                val index = timeAdapter.data.indexOfFirst { it.t == timeMode }
                if (index != -1) {
                    timeAdapter.data[index].isChecked = true
                    timeAdapter.notifyItemChanged(index)
                }
            }, {
                // If the connection fails, an error is shown and the screen is closed through the
                // callback.
                requireContext().showP2PConnectError(it, device.type, device.connectParams) {
                    popBackStackIfAdded()
                }
            })
            .addToComposite(mDisposables)
    }

    private fun save() {
        // Both values go out in one call, so a missing one ends the screen instead of sending a
        // partial setting.
        val mode = mode ?: let {
            popBackStackIfAdded()
            return
        }
        val timeMode = timeMode ?: let {
            popBackStackIfAdded()
            return
        }

        device.p2p.setWatermarkModeAndFormat(mode, timeMode)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({

            }, {
                // On failure only a toast is shown, and the new check stays in place even though
                // the device kept its old setting.
                showErrorToast(context, it)
            })
            .addToComposite(mDisposables)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The base class result is ignored; the view comes from ListBinding alone.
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

        binding.titleTv.visibility = View.VISIBLE
        binding.titleTv.text = getString(StringResources.watermark_setting_title)
        binding.title2Tv.text = getString(StringResources.watermark_setting_time_format_title)

        // The adapters are attached before the fetch, so rows checked when the reply arrives show
        // up in the visible lists.
        binding.listRv.adapter = modeAdapter
        binding.listTimeRv.adapter = timeAdapter

        getWatermarkMode()
    }
}
