/*
 * Lets the user pick one of three night vision modes for a device and send it to the device. After
 * the view is created, the mode held in the activity-shared view model's device info is marked
 * selected. Tapping a row moves the selection and records the chosen mode in a field. Save looks
 * up the device by its id argument and sends the mode over the device's p2p link. On success it
 * writes the mode back into the view model and navigates back; with no chosen mode it just goes
 * back.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.NightVisionMode
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showError
import dialog.add
import dialog.back
import databinding.SettingListBinding
import res.R
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.loading
import repository.DeviceRepository

class NightVisionSettingFragment : BaseFragment() {
    private var _binding: SettingListBinding? = null

    private val viewModel: DeviceViewModel by activityViewModels()

    /**
     * Chosen mode; it stays null until the view model supplies one or a row is tapped, and save
     * treats null as nothing to send.
     */
    private var mode: NightVisionMode? = null

    private val adapter: FaceRecListPresenter by lazy {
        FaceRecListPresenter().apply {
            setOnItemClickListener { _, _, position ->
                val item: FaceRecViewAllView? = getItem(position) as FaceRecViewAllView?
                if (item != null) {
                    mode = item.mode

                    // Clears the previously selected row so that at most one row stays marked.
                    val index = data.indexOfFirst {
                        it.isSelected
                    }
                    val selectedItem = getItem(index) as FaceRecViewAllView?
                    selectedItem?.isSelected = false
                    notifyItemChanged(index)

                    item.isSelected = true
                    notifyItemChanged(position)
                }
            }
            // Rows come in fixed order AUTO, ON, OFF, all unselected until getNightVisionMode
            // marks the current one.
            setNewData(listOf(
                FaceRecViewAllView(NightVisionMode.AUTO, false),
                FaceRecViewAllView(NightVisionMode.ON, false),
                FaceRecViewAllView(NightVisionMode.OFF, false)
            ))
        }
    }

    /**
     * Null when the arguments lack a string under KEY_ID.
     */
    private fun getDevice(): Device? {
        val id = arguments?.getString(KEY_ID)
        if (id != null) {
            return DeviceRepository[id]
        }
        return null
    }

    companion object {
        const val KEY_ID = "device_id"
    }

    private fun getNightVisionMode() {
        val nightVisionMode = viewModel.deviceInfo?.nightVisionMode
        if (nightVisionMode != null) {
            // The stored value is an int, so it is mapped to the enum for both the field and the
            // row lookup; if no row matches, none is marked but mode is still set.
            mode = NightVisionMode.fromInt(nightVisionMode)

            val selectItemIndex = adapter.data.indexOfFirst {
                it.mode == NightVisionMode.fromInt(nightVisionMode)
            }
            if (selectItemIndex != -1) {
                adapter.data[selectItemIndex].isSelected = true
                adapter.notifyItemChanged(selectItemIndex)
            }
        }
    }

    private fun save() {
        val m = mode
        if (m == null) {
            back(this)
            return
        }

        val device = getDevice() ?: return
        val p2p = device.p2p ?: return

        // Results are observed on the main thread so the callbacks can update the view model,
        // navigate and show errors.
        val single = p2p.setNightVisionMode(m.value)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.loading(requireContext())

        single?.subscribe({
            // The cached device info changes only on success, so a failure keeps the old mode and
            // stays on this screen.
            viewModel.deviceInfo?.nightVisionMode = m.value
            back(this)
        }, {
            showError(context, it)
        })?.add(mDisposables)
    }

    //region Life Cycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = SettingListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references; the binding getter throws if used after this point.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(this, getString(
            R.string.night_vision_setting_title))

        val binding = binding
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter

        binding.saveButton.setOnClickListener {
            save()
        }

        // Runs after the adapter is attached so notifyItemChanged updates the shown list.
        getNightVisionMode()
    }

    /**
     * Valid only between onCreateView and onDestroyView; outside that span the non-null assertion
     * throws.
     */
    private val binding: SettingListBinding
        get() = _binding!!
    //endregion
}
