/*
 * Lists greeting or sound modes for one face profile, lets the user pick one and saves it to the
 * device over p2p. onCreateView reads the starting mode from the SOUND_MODE argument.
 * onViewCreated then sets the toolbar and list and builds the options for the device type. Tapping
 * a row updates soundMode and the checked flags. Save sends soundMode with the profile id, goes
 * back on success and shows the error otherwise. binding is only set between onCreateView and
 * onDestroyView.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.adapter.TextOptionAdapter
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.TextOption
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import dialog.addTo
import dialog.FragmentNavigator2
import databinding.FaceRecViewAllView
import resources.R
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.autoRetry
import rx.bindLifecycle
import repository.DeviceRepository

class FaceGreetingFragment : BaseFragment() {
    private var binding: FaceRecViewAllView? = null
    private fun getDevice() = arguments?.getString(KEY_ID)?.let { DeviceRepository.getById(it) }
    //SoundMode定义 1:声音提醒 2：陌生人检测提醒报警 3：两个模块都提醒 0：两个模块都不提醒
    private var soundMode: Int? = 0

    private fun getProfileId() = arguments?.getString(PROFILE_ID)


    /**
     * Created once per fragment instance, so it is kept when the view is recreated.
     */
    private val adapter by lazy { TextOptionAdapter() }


    private fun initListener() {
        // Nothing is sent while soundMode is null.
        binding?.saveBtn?.setOnClickListener {
            soundMode?.also { setGreetingMode(it) }
        }
        // Single choice: only rows whose value equals the tapped one stay checked. Then every row
        // is refreshed with a payload instead of a full rebind.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            soundMode = item.value
            adapter.data.forEach {
                it.checked = (it.value == item.value)
            }
            adapter.notifyItemRangeChanged(0, adapter.data.size, "")
        }

        // Y0110 offers values 1, 2, 3 and 0, and Y0910 only 2 and 0. Any other type, or a missing
        // device (null type), throws from onViewCreated.
        val list = when(getDevice()?.type){
            DeviceType.Y0110 -> listOf(
                TextOption(getString(R.string.facial_recognition_pg_mode_ring_title), 1, getString(R.string.facial_recognition_pg_mode_ring_tip)),
                TextOption(getString(R.string.facial_recognition_pg_mode_detection_title), 2, getString(R.string.facial_recognition_pg_mode_detection_tip)),
                TextOption(getString(R.string.facial_recognition_pg_mode_mix_title), 3, getString(R.string.facial_recognition_pg_mode_mix_tip)),
                TextOption(getString(R.string.facial_recognition_pg_mode_none_title), 0, getString(R.string.facial_recognition_pg_mode_none_tip)))

            DeviceType.Y0910 -> listOf(
                TextOption(getString(R.string.facial_recognition_pg_mode_detection_title), 2, getString(R.string.facial_recognition_pg_mode_detection_tip)),
                TextOption(getString(R.string.facial_recognition_pg_mode_none_title), 0, getString(R.string.facial_recognition_pg_mode_none_tip)))
            else -> throw IllegalArgumentException("Unsupported device")
        }
        // Replaces the adapter's data with the list built for this device type.
        adapter.setNewData(
           list
        )

        // Marks the row matching the starting mode. A mode the list lacks, such as 3 on a Y0910,
        // leaves no row checked.
        adapter.data.forEach {
            it.checked = (soundMode != null && soundMode == it.value)
        }
    }

    private fun initView() {
        ToolbarHelper.setTitle(this, getString(R.string.facial_recognition_personalized_greetings))
        binding?.recyclerView?.also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
    }

    private fun setGreetingMode(mode: Int) {
        // Without a profile id no request is made.
        val profileId = getProfileId() ?: return
        getDevice()?.p2p
            ?.setGreeting(mode, profileId)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.bindLifecycle(requireContext())
            ?.autoRetry()
            ?.subscribe({
                // Goes back only after the device confirms the new mode.
                FragmentNavigator2.navigateBack(this@FaceGreetingFragment)
            }, { e -> context.showError(e) })
            ?.also { it.addTo(mDisposables) }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // 这里对应顶部嘚soundmode
        soundMode = arguments?.getInt(SOUND_MODE)
        // Inflated without attaching to the container, which the fragment manager adds.
        return FaceRecViewAllView.inflate(inflater, container, false).also {
            binding = it
        }.root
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
        const val SOUND_MODE = "sound_mode"
        const val KEY_ID = "device_id"
        const val PROFILE_ID = "profile_id"

    }


}
