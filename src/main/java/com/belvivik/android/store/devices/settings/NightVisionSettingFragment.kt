/*
 * Lists the night-vision choices AUTO, ON and OFF and reads and writes the device's setting over a
 * P2P session. Once the view exists, getNightVisionMode loads the current value, converts it for
 * the device type and checks it in the list. A click on a different row sets mode and calls save,
 * which sends that mode's value for the device type. mode follows the choice on screen, while
 * confirmedMode keeps the last value the device reported or accepted, so a failed write can
 * restore the list.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.ListBinding
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.ListItem
import com.belvivik.android.store.model.NightVision
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.p2p.P2PSession
import com.belvivik.android.store.util.AdapterUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PConnectError
import com.belvivik.p2p.P2PConnectParams
import io.reactivex.android.schedulers.AndroidSchedulers

class NightVisionSettingFragment : BaseFragment() {

    companion object {

        const val EXTRA_DEVICE_TYPE = "device_type"
        const val EXTRA_CONNECT_PARAMS = "connect_params"
        const val EXTRA_DEVICE_ID = "device_id"
    }

    private var _binding: ListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it at other times throws.
     */
    private val binding get() = _binding!!

    /**
     * Throws if the fragment has no arguments or if DeviceType.fromInt gives null for the stored
     * int.
     */
    private val deviceType: DeviceType by lazy { arguments?.getInt(EXTRA_DEVICE_TYPE)?.let { DeviceType.fromInt(it) }!! }
    private val connectParams: P2PConnectParams by lazy { arguments?.getParcelable<P2PConnectParams>(EXTRA_CONNECT_PARAMS)!! }

    private var mode: NightVision? = null

    // Last mode the device is known to hold, restored when a write fails.
    private var confirmedMode: NightVision? = null

    private val adapter: NightVisionAdapter by lazy {
        NightVisionAdapter().apply {
            setOnItemClickListener { _, _, position ->
                // 先判断有无变化, 无变化直接返回
                var curIndex = -1
                for (i in data!!.indices) {
                    if (data!![i]!!.isChecked) {
                        curIndex = i
                        break
                    }
                }
                if (curIndex == position) return@setOnItemClickListener
                // update mode
                getItem(position)?.data?.let {
                    mode = it
                    AdapterUtils.markChecked(this, it)
                    save()
                }
            }
            // This order fixes positions 0, 1 and 2, which the click listener compares with the
            // checked index.
            setNewData(listOf<ListItem<NightVision>>(ListItem(NightVision.AUTO), ListItem(NightVision.ON), ListItem(NightVision.OFF)))
        }
    }

    private fun getNightVisionMode() {
        // A raw value that NightVision.fromInt cannot map for this device type becomes an error
        // and is handled like a connection failure.
        p2pSession.nightVision
                .map { value -> NightVision.fromInt(value, deviceType) ?: throw IllegalArgumentException("Invalid value: $value") }
                .observeOn(AndroidSchedulers.mainThread())
                .showLoadingHUD(requireContext())
                .subscribe({
                    mode = it
                    confirmedMode = it
                    AdapterUtils.markChecked(adapter, it)
                }, {
                    // Pops back only while the view still exists, because this callback can arrive
                    // after onDestroyView.
                    requireContext().showP2PConnectError(it, deviceType, connectParams) { if (_binding != null) popBackStackIfAdded() }
                })
                .addToComposite(mDisposables)
    }

    private fun save() {
        if (mode != null) {
            // Captures the mode now, so a later click cannot change the value that the success
            // handler records.
            val target = mode!!
            p2pSession.setNightVision(target.valueFor(deviceType))
                    .observeOn(AndroidSchedulers.mainThread())
                    .showLoadingHUD(requireContext())
                    .subscribe({
                        confirmedMode = target
                    }, {
                        // Both the field and the checked row go back to the last confirmed value;
                        // if none was ever confirmed, mode becomes null and the list stays as
                        // clicked.
                        mode = confirmedMode
                        confirmedMode?.let { previous -> AdapterUtils.markChecked(adapter, previous) }
                        showErrorToast(context, it)
                    })
                    .addToComposite(mDisposables)
        } else {
            popBackStackIfAdded()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = ListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference; binding throws from here until the next onCreateView.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(R.string.night_vision_setting_title))
        binding.listRv.layoutManager = LinearLayoutManager(context)
        binding.listRv.adapter = adapter
        // Called after the adapter is attached, so the loaded mode is checked in the visible list.
        getNightVisionMode()
    }

    /**
     * A getter, so every use calls P2PSession.obtain again with the same device type and connect
     * params.
     */
    private val p2pSession: P2PSession get() = P2PSession.obtain(deviceType, connectParams)
}
