/*
 * Lists the ringtones stored on a B0110 device and uploads a named audio file into the slot the
 * user checks. loadDatas fetches the list over a P2P session. The adapter's click listener records
 * the chosen index in ringtoneId and moves the check mark. save then sends the file's bytes with
 * that index and the name from arguments. A successful upload navigates to the
 * "RingtoneSettingFragment" entry, while a failed one leaves the screen open with an error toast;
 * both requests register their subscriptions in mDisposables.
 */
package com.belvivik.android.store.devices.settings.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.p2p.P2PSession
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PErrorWithHelp
import com.belvivik.p2p.P2PConnectParams
import app.ui.binding.RingtoneUploadBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File

class ReplaceRingtoneFragment : BaseFragment() {

    private val deviceId by lazy { arguments?.getString(EXTRA_DEVICE_ID)!! }
    private val connectParams by lazy { arguments?.getParcelable<P2PConnectParams>(EXTRA_CONNECT_PARAMS)!! }

    private val ringtoneName by lazy { arguments?.getString(EXTRA_RINGTONE_NAME)!! }
    private val ringtonePath by lazy { arguments?.getString(EXTRA_RINGTONE_PATH)!! }

    /**
     * Slot that save uploads into; it starts at 0, so until the user taps a row the item whose
     * index is 0 is shown checked and is the target.
     */
    private var ringtoneId: Int = 0

    private var _binding: RingtoneUploadBinding? = null
    /**
     * Throws if used outside the window from onCreateView to onDestroyView.
     */
    private val binding get() = _binding!!

    private val adapter by lazy {
        RingtoneAdapter().apply {
            setOnItemClickListener { _, _, position ->
                getItem(position)?.let { item ->
                    ringtoneId = item.ringtone.index

                    // Move the check mark from the previously checked item to the clicked one
                    val checkedIndex = data.indexOfFirst { it.isChecked }
                    // indexOfFirst gives -1 when no row is checked, and the ?. then skips the
                    // uncheck.
                    getItem(checkedIndex)?.isChecked = false
                    notifyItemChanged(checkedIndex)

                    item.isChecked = true
                    notifyItemChanged(position)
                }
            }
        }
    }

    private fun save() {
        // The file is read whole into memory when save runs, before the upload call is made.
        P2PSession.getSession(DeviceType.B0110, connectParams)
            .uploadRing(deviceId, ringtoneId, ringtoneName, File(ringtonePath).readBytes())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                // On success, navigation targets the entry tagged "RingtoneSettingFragment" rather
                // than just the previous screen.
                FragmentNavigator.popBackStack(parentFragmentManager, "RingtoneSettingFragment")
            }, {
                // On failure the screen stays open, so the user can press Save again.
                showErrorToast(requireContext(), it)
            })
            .addToComposite(mDisposables)
    }

    override fun loadDatas() {
        P2PSession.getSession(DeviceType.B0110, connectParams)
            .getRingtoneList()
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({ list ->
                val items = list.map {
                    // Only the row matching ringtoneId is checked, so on the first load that is
                    // the ringtone with index 0.
                    RingtoneItem(it, it.index == ringtoneId)
                }
                adapter.setNewData(items)
            }, {
                // A failed list load shows an error with help and passes popBackStackIfAdded as
                // its callback, since nothing can be chosen without the list.
                requireContext().showP2PErrorWithHelp(DeviceType.B0110) {
                    popBackStackIfAdded()
                }
            })
            .addToComposite(mDisposables)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = RingtoneUploadBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(R.string.replace_ringtone_title))

        binding.listRv.layoutManager = LinearLayoutManager(context)
        binding.listRv.adapter = adapter
        binding.saveBtn.setOnClickListener { save() }
    }

    companion object {
        const val EXTRA_DEVICE_ID = "device_id"
        const val EXTRA_CONNECT_PARAMS = "connect_params"

        /**
         * These key strings differ from NameRingtoneFragment's path key, so callers must use these
         * constants.
         */
        const val EXTRA_RINGTONE_PATH = "ring_path"
        const val EXTRA_RINGTONE_NAME = "ring_name"
    }
}
