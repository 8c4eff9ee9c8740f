/*
 * Lets the user pick one of three night vision modes for a device over a P2P session. When the
 * view is created, the list is filled with the three options, and the device's current mode is
 * fetched and its row checked. Tapping a different row keeps the prior mode, checks the new row
 * and sends the new mode to the device. If sending fails, the old mode and check are put back. The
 * mode field and the adapter's checked row are kept in step through selectItem, and each
 * subscription goes into mDisposables.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.NightVision
import com.belvivik.android.store.model.bean.TextOption
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.p2p.P2PSession
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PConnectError
import com.belvivik.p2p.P2PConnectParams
import app.ui.binding.ListBinding
import io.reactivex.android.schedulers.AndroidSchedulers

class ColorfulNightVisionSettingFragment : BaseFragment() {

    /**
     * These arguments must be set before the lazy properties below are first read; a missing value
     * makes those properties throw.
     */
    companion object {

        const val EXTRA_DEVICE_TYPE = "device_type"
        const val EXTRA_CONNECT_PARAMS = "connect_params"
        const val EXTRA_DEVICE_ID = "device_id"
    }

    private var _binding: ListBinding? = null
    private val binding get() = _binding!!
    /**
     * The mode currently shown as checked; it stays null until the fetch succeeds or a row is
     * tapped.
     */
    private var mode: NightVision? = null

    /**
     * Throws if there are no arguments or if fromInt returns null for the stored int.
     */
    private val deviceType by lazy {
        DeviceType.fromInt(arguments?.getInt(EXTRA_DEVICE_TYPE)!!)!!
    }

    private val connectParams by lazy {
        arguments?.getParcelable<P2PConnectParams>(EXTRA_CONNECT_PARAMS)!!
    }

    private val adapter by lazy {
        TextOptionAdapter().apply {
            setOnItemClickListener { _, _, pos ->
                // Clicking the option that is already selected changes nothing
                if (data.indexOfFirst { it.isChecked } == pos) {
                    return@setOnItemClickListener
                } else {
                    getItem(pos)?.let {
                        val previous = mode
                        // The previous mode is kept so that save can restore it if the device
                        // rejects the change.
                        mode = NightVision.fromInt(it.value, deviceType)!!
                        selectItem(it.value)
                        save(previous)
                    }
                }
            }

            // Each option's value comes from valueFor(deviceType), so the number for a mode can
            // depend on the device type; selectItem matches rows on that number.
            setNewData(listOf(
                    TextOption(getString(StringResources.night_vision_night_vision),
                            NightVision.BW.valueFor(deviceType), getString(StringResources.night_vision_bw)),
                    TextOption(getString(StringResources.night_vision_spotlight_night_vision),
                            NightVision.SPOTLIGHT.valueFor(deviceType), getString(StringResources.night_vision_spotlight)),
                    TextOption(getString(StringResources.night_vision_off_off),
                            NightVision.OFF.valueFor(deviceType), getString(StringResources.night_vision_off)),
            ))
        }
    }

    /**
     * Looked up through P2PSession.obtain on every access and not cached in this fragment.
     */
    private val p2pSession get() = P2PSession.obtain(deviceType, connectParams)

    /**
     * An int that maps to no NightVision throws inside map, so it reaches the same error branch as
     * a connection failure.
     */
    private fun getNightVision() {
        p2pSession.getNightVision()
                .map {
                    NightVision.fromInt(it, deviceType)
                            ?: throw IllegalArgumentException("Invalid value: $it")
                }
                .observeOn(AndroidSchedulers.mainThread())
                .showLoadingHUD(requireContext())
                .subscribe({ vision ->
                    mode = vision
                    selectItem(vision.valueFor(deviceType))
                }, { e ->
                    requireContext().showP2PConnectError(e, deviceType, connectParams) {
                        // Only leave if the view has not been destroyed meanwhile
                        if (_binding != null) {
                            popBackStackIfAdded()
                        }
                    }
                })
                .addToComposite(mDisposables)
    }

    /**
     * With no mode chosen the screen is left instead of sending anything. On failure, mode and the
     * checked row go back to previous when there was one, and a toast is shown.
     */
    private fun save(previous: NightVision?) {
        if (mode == null) {
            popBackStackIfAdded()
            return
        }

        // The new choice is already shown; a failure raises a toast and puts back the mode the
        // device kept.
        p2pSession.setNightVision(mode!!.valueFor(deviceType))
                .observeOn(AndroidSchedulers.mainThread())
                .showLoadingHUD(requireContext())
                .subscribe({}, {
                    previous?.let { old -> mode = old; selectItem(old.valueFor(deviceType)) }
                    showErrorToast(context, it)
                })
                .addToComposite(mDisposables)
    }

    /**
     * Unchecks the checked row, then checks the first row whose value matches, refreshing only
     * those rows; for example, if row 0 was checked and row 2 matches, rows 0 and 2 are notified.
     * A value with no row leaves nothing checked.
     */
    private fun selectItem(value: Int) {
        val oldIndex = adapter.data.indexOfFirst { it.isChecked }
        if (oldIndex != -1) {
            adapter.data[oldIndex].isChecked = false
            adapter.notifyItemChanged(oldIndex)
        }

        val newIndex = adapter.data.indexOfFirst { it.value == value }
        if (newIndex != -1) {
            adapter.data[newIndex].isChecked = true
            adapter.notifyItemChanged(newIndex)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = ListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The error callback in getNightVision tests this null to know the view is gone.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.night_vision_setting_title))

        binding.listRv.layoutManager = LinearLayoutManager(context)
        binding.listRv.adapter = adapter

        // Runs after the adapter is attached, so the row checked by selectItem is shown in a bound
        // list.
        getNightVision()
    }
}
