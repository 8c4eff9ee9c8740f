/*
 * Lets the user pick how a device greets a recognized face profile and sends the choice to the
 * device. The device serial, profile id and current mode arrive as fragment arguments. initView
 * builds the mode list for the device model and checks the current mode, and initListener sends a
 * tapped mode over p2p, then marks it checked. soundMode holds the mode shown as checked, and
 * setGreetingMode puts it back if the device rejects the change.
 */
package com.belvivik.android.store.devices.settings.facial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.FaceGreetingBinding
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.settings.TextOptionAdapter
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.TextOption
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import io.reactivex.android.schedulers.AndroidSchedulers

class FaceGreetingFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    private var binding: FaceGreetingBinding? = null
    private val adapter: TextOptionAdapter by lazy { TextOptionAdapter() }
    /**
     * Resolved from the arguments on each read; null when no device with that serial is known.
     */
    private val device: Device?
        get() {
            val id = arguments?.getString(KEY_ID)
            if (id != null){
                return DeviceManager.findDeviceBySn(id)
            }
            return null
        }

    private val profileId: String?
        get() {
            return arguments?.getString(PROFILE_ID)
        }

    /**
     * Replaced in onCreateView by the sound_mode argument; Bundle.getInt gives 0 when that key is
     * absent, and the value is null only when the fragment has no arguments.
     */
    private var soundMode: Int? = 0


    private fun initListener() {
        adapter.setOnItemClickListener { _, _, position ->
            val mode = adapter.getItem(position) ?: return@setOnItemClickListener
            // Tapping the mode that is already checked sends nothing.
            if (soundMode == mode.value) return@setOnItemClickListener
            // The request starts before the new mode is stored and shown. If the request fails, a
            // toast appears and the previous mode is stored and checked again.
            mode.value?.also { setGreetingMode(it) }
            soundMode = mode.value
            adapter.data.forEach { it.isChecked = it.value == mode.value }
            // The empty-string payload makes this a partial rebind of every row rather than a full
            // one.
            adapter.notifyItemRangeChanged(0, adapter.data.size, "")
        }
    }

    private fun initView() {
        setNavigationBarTitle(getString(StringResources.facial_recognition_personalized_greetings))
        binding?.rv?.layoutManager = LinearLayoutManager(context)
        binding?.rv?.adapter = adapter

        // A null device also lands in the else branch, so opening this screen for an unknown
        // serial or an unlisted model throws.
        val modes = when (device?.type) {
            // Y0110 offers ring (1), detection (2), mix (3) and none (0); Y0910 offers only
            // detection (2) and none (0).
            DeviceType.Y0110 -> {
                listOf(
                    TextOption(
                        getString(StringResources.facial_recognition_pg_mode_ring_title),
                        1,
                        getString(StringResources.facial_recognition_pg_mode_ring_tip)
                    ),
                    TextOption(
                        getString(StringResources.facial_recognition_pg_mode_detection_title),
                        2,
                        getString(StringResources.facial_recognition_pg_mode_detection_tip)
                    ),
                    TextOption(
                        getString(StringResources.facial_recognition_pg_mode_mix_title),
                        3,
                        getString(StringResources.facial_recognition_pg_mode_mix_tip)
                    ),
                    TextOption(
                        getString(StringResources.facial_recognition_pg_mode_none_title),
                        0,
                        getString(StringResources.facial_recognition_pg_mode_none_tip)
                    )
                )
            }
            DeviceType.Y0910 -> {
                listOf(
                    TextOption(
                        getString(StringResources.facial_recognition_pg_mode_detection_title),
                        2,
                        getString(StringResources.facial_recognition_pg_mode_detection_tip)
                    ),
                    TextOption(
                        getString(StringResources.facial_recognition_pg_mode_none_title),
                        0,
                        getString(StringResources.facial_recognition_pg_mode_none_tip)
                    )
                )
            }
            else -> throw  IllegalArgumentException("Unsupported device")
        }
        adapter.setNewData(modes)
        // Checks the row whose value equals soundMode; if soundMode matches none of the model's
        // values, for example 1 on a Y0910, no row is checked.
        adapter.data.forEach { it.isChecked = soundMode == it.value }

    }

    private fun setGreetingMode(mode: Int) {
        // Without a profile id no request is sent.
        val profileId = this.profileId ?: return
        // This is read before initListener stores the new mode, so it holds the old one. With
        // soundMode 1 and a tap on mix, previous is 1 and soundMode becomes 3; a failure sets
        // soundMode back to 1 and checks the ring row again.
        val previous = soundMode
        device?.p2p?.openPersonalized(mode = mode, profileId = profileId)?.observeOn(AndroidSchedulers.mainThread())?.showLoadingHUD(requireContext())?.subscribe({
            // Nothing to do on success.
        }, { error ->
            soundMode = previous
            adapter.data.forEach { it.isChecked = it.value == previous }
            adapter.notifyItemRangeChanged(0, adapter.data.size, "")
            showErrorToast(context, error)
        })?.addToComposite(mDisposables)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // This runs before onViewCreated, so initView already sees the mode from the arguments
        // when it checks a row.
        soundMode = arguments?.getInt(SOUND_MODE)
        binding = FaceGreetingBinding.inflate(inflater,container,false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }


    companion object {
        const val PROFILE_ID = "profile_id"
        const val KEY_ID = "device_id"
        const val SOUND_MODE = "sound_mode"
    }
}
