/*
 * Lets the user pick a device's recording duration from a list and write it to the device over its
 * p2p channel. When the view is created, the current duration is fetched and the matching row is
 * marked selected. Taps move the selection and store the value in recordingDuration, and save
 * sends that value and pops back on success. Subscriptions are added to mDisposables, and the
 * binding exists only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.w0001

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import databinding.SettingListBinding
import dialog.addTo
import dialog.popBack
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import res.R
import rx.withLoading

class RecordingDurationFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
    }

    private var _binding: SettingListBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, since _binding is null then.
     */
    private val binding get() = _binding!!

    /**
     * Looked up again from the repository on every read; null when the argument is missing or no
     * device matches the id.
     */
    private val device: Device?
        get() = arguments?.getString(KEY_ID)
            ?.let { DeviceRepository.findById(it) }

    /**
     * Null until the fetch succeeds or a row is tapped; save treats null as nothing to write.
     */
    private var recordingDuration: Int? = null

    private val adapter by lazy {
        DurationAdapter().apply {
            // Keeps at most one row selected: the tapped row's duration is stored, the old row is
            // cleared, and both rows are redrawn.
            setOnItemClickListener { _, _, position ->
                getItem(position)?.let { duration ->
                    recordingDuration = duration.duration

                    // 取消之前选中的项
                    val index = data.indexOfFirst { it.selected }
                    getItem(index)?.let { it.selected = false }
                    notifyItemChanged(index)

                    duration.selected = true
                    notifyItemChanged(position)
                }
            }
            val list = mutableListOf(
                DurationItem(10, false),
                DurationItem(15, false),
                DurationItem(20, false)
            )
            // A null device also passes this check, so it gets the fourth option as well.
            if (device?.type != DeviceType.W0001) {
                list.add(DurationItem(30, false))
            }
            setNewData(list)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = SettingListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolbarHelper.setTitle(this, getString(R.string.recording_duration_title))

        binding.list.layoutManager = LinearLayoutManager(context)
        binding.list.adapter = adapter

        binding.saveButton.setOnClickListener { save() }

        getRecordingDuration()
    }

    private fun getRecordingDuration() {
        device?.p2p?.fetchRecordingDuration()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.withLoading(requireContext())
            ?.subscribe({
                recordingDuration = it

                // For example, a fetched 15 marks the second row; a value such as 25 matches no
                // row, so nothing is highlighted though recordingDuration still holds 25.
                val index = adapter.data.indexOfFirst { dur ->
                    dur.duration == it
                }
                if (index != -1) {
                    adapter.data[index].selected = true
                    adapter.notifyItemChanged(index)
                }

            }, {
                // Leaves the screen once the error dialog's callback runs.
                context?.showP2PErrorDialog { popBack() }
            })
            ?.addTo(mDisposables)
    }

    private fun save() {
        // Neither fetched nor chosen, so the screen closes without sending anything.
        if (recordingDuration == null) {
            popBack()
            return
        }

        device?.p2p?.setRecordingDuration(recordingDuration!!)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.withLoading(requireContext())
            ?.subscribe({
                popBack()
            }, {
                // The screen stays open after a failed write, so the user can press save again.
                context.showError(it)
            })
            ?.addTo(mDisposables)
    }
}
