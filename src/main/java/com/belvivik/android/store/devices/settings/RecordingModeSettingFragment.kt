/*
 * Shows a two-item list of recording modes for a device reached over a P2P session, loads the
 * device's current settings when the view is created, and sends a new mode when the user picks
 * another item. The device type and connect params are read lazily from the fragment arguments and
 * passed to P2PSession.getInstance on every session access. getDeviceInfo caches the result in
 * info, the click handler writes the chosen mode into it, and save reads it back before sending.
 * Every subscription is added to mDisposables.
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
import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.ListItem
import com.belvivik.android.store.model.RecordingMode
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.p2p.P2PSession
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setCheckedStatus
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import com.belvivik.android.store.widget.showP2PConnectError
import com.belvivik.p2p.P2PConnectParams
import io.reactivex.android.schedulers.AndroidSchedulers

class RecordingModeSettingFragment : BaseFragment() {

    companion object {
        const val EXTRA_DEVICE_TYPE = "device_type"
        const val EXTRA_CONNECT_PARAMS = "connect_params"
        const val EXTRA_DEVICE_ID = "device_id"
    }

    private var _binding: ListBinding? = null

    private var info: DeviceInfo? = null

    /**
     * Throws NullPointerException if arguments are absent or DeviceType.fromInt returns null for
     * the stored int.
     */
    private val deviceType: DeviceType by lazy {
        arguments?.getInt(EXTRA_DEVICE_TYPE)?.let { DeviceType.fromInt(it) }!!
    }

    private val connectParams: P2PConnectParams by lazy {
        arguments?.getParcelable<P2PConnectParams>(EXTRA_CONNECT_PARAMS)!!
    }

    /**
     * A getter, not a stored value, so each use calls P2PSession.getInstance again with the same
     * type and params.
     */
    private val p2pSession: P2PSession
        get() = P2PSession.getInstance(deviceType, connectParams)

    private val adapter by lazy {
        RecordingModeAdapter().apply {
            setOnItemClickListener { _, _, position ->
                val checkedIndex = data.indexOfFirst { it.isChecked }
                // Tapping the item that is already checked does nothing, so no redundant request
                // is sent.
                if (checkedIndex == position) return@setOnItemClickListener
                getItem(position)?.data?.let { it ->
                    val value: RecordingMode = it as RecordingMode
                    // Continuous mode is refused while the device reports a totalSize of exactly
                    // 0L. Before info has loaded, info?.totalSize is null, so this check passes.
                    if (value == RecordingMode.CONTINUOUS && info?.totalSize == 0L) {
                        showToast(requireContext(), getString(R.string.recording_mode_setting_tips))
                        return@setOnItemClickListener
                    }
                    // save reads the mode from info rather than from the clicked item, so it must
                    // be stored here first.
                    info?.recordingMode = value.value
                    setCheckedStatus(value)
                    save()
                }
            }
            setNewData(
                listOf(
                    ListItem(RecordingMode.CONTINUOUS),
                    ListItem(RecordingMode.EVENT),
                )
            )
        }
    }

    private val binding get() = _binding!!

    private fun getDeviceInfo() {
        p2pSession.getDeviceInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                info = it
                info?.let { info ->
                    info.recordingMode?.let { mode ->
                        RecordingMode.fromInt(mode)?.let { recordMode ->
                            adapter.setCheckedStatus(recordMode)
                        }
                    }
                }
            }, {
                requireContext().showP2PConnectError(it, deviceType, connectParams) {
                    // Leaves the screen only while the view still exists, because _binding is
                    // cleared in onDestroyView.
                    if (_binding != null) popBackStackIfAdded()
                }
            }).addToComposite(mDisposables)
    }

    private fun save() {
        // For example, a tap before getDeviceInfo has returned leaves info null, so this falls
        // through to popBackStackIfAdded and nothing is sent.
        val mode = info?.recordingMode?.let {
            RecordingMode.fromInt(it)
        } ?: kotlin.run {
            popBackStackIfAdded()
            return
        }
        p2pSession.setRecordingMode(mode)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                // do nothing
            }, {
                showErrorToast(context, it)
            })
            .addToComposite(mDisposables)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root to the
        // container.
        _binding = ListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding makes later use of the binding getter throw, and lets the error
        // callback see that the view is gone.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(R.string.recording_mode_setting_title))
        binding.listRv.layoutManager = LinearLayoutManager(context)
        binding.listRv.adapter = adapter
        // Called after the adapter is attached, so the checked mark set from the loaded info
        // appears in the visible list.
        getDeviceInfo()
    }
}
