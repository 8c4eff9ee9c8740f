/*
 * Shows one device's ringtones as a sectioned list, lets the user delete custom ones and starts
 * adding a new one from a file picker. fetchRingtoneList asks the activity-scoped view model for
 * the list, turns it into header and ringtone entities, and hands them to the adapter. The add
 * button is gated on firmware version and on a cap of custom ringtones. A picked file is
 * size-checked and passed to EditRingNameFragment. The device is looked up from the arguments on
 * every use, and the launcher must be registered in initListeners before the picker can open.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0210

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.R
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.RingtoneInfo
import com.belvivik.android.store.other.util.TitleUtils
import com.belvivik.android.store.other.util.showP2PErrorDialog
import com.belvivik.android.store.other.widget.EmptyView
import com.belvivik.common.SemVer
import common.R as CommonR
import databinding.EmptyViewBinding
import databinding.RingtoneSettingBinding
import dialog.DialogHelper
import dialog.FragmentNavigator2
import repository.DeviceRepository

class RingtoneSettingFragment : BaseFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView. Async callbacks use _binding?. so they
     * change nothing once the view is gone.
     */
    private var _binding: RingtoneSettingBinding? = null
    private var launcher: ActivityResultLauncher<Intent>? = null

    /**
     * Throws when read outside the span between onCreateView and onDestroyView.
     */
    private val binding: RingtoneSettingBinding
        get() = _binding!!

    /**
     * Looked up again from the repository on every access, so it is null when the argument is
     * absent or the repository no longer has the device.
     */
    private val device: Device?
        get() = arguments?.getString("device_id")?.let { DeviceRepository.findDevice(it) }

    /**
     * Inflated on first use with the fragment's layoutInflater. Its action button is hidden, so it
     * only shows a message.
     */
    private val emptyView: EmptyView by lazy {
        val emptyViewBinding = EmptyViewBinding.inflate(layoutInflater)
        emptyViewBinding.actionButton.visibility = View.GONE
        emptyViewBinding.root
    }

    /**
     * Created once per fragment instance, so the empty view is attached a single time even when
     * the view is recreated.
     */
    private val adapter by lazy {
        RingtoneAdapter(arrayListOf()).apply {
            setEmptyView(emptyView)
        }
    }

    /**
     * Scoped to the activity, so other fragments of the same activity share this instance.
     */
    private val viewModel: PairedDevicesViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root to the
        // container.
        _binding = RingtoneSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TitleUtils.setTitle(this, getString(R.string.ringtone_setting_title))
        binding.addButtonLayout.addButton.setImageResource(R.drawable.ic_add_mode)

        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        // Pull-to-refresh reruns the same fetch. Both fetch callbacks stop the refresh indicator.
        binding.refreshLayout.setOnRefreshListener { fetchRingtoneList() }

        binding.addButtonLayout.addButton.setOnClickListener {
            // The device is read again on each tap, so a device dropped from the repository gives
            // a null version here.
            val firmwareVersion = device?.version
            // Custom ringtones need firmware 1.1.21 or later. A missing device or version counts
            // as too old and only shows the toast.
            if (firmwareVersion?.isGreaterThanOrEqual(SemVer(1, 1, 21)) == true) {
                openFileManage()
            } else {
                ToastUtils.s(getString(R.string.recording_mode_firmware_error))
            }
        }
        fetchRingtoneList()
    }

    /**
     * The section adapter uses the header layout and convertHead for entities built with the
     * header constructor, and the item layout and convert for all others.
     */
    class RingtoneAdapter(data: MutableList<RingtoneItemEntity>) :
        BaseSectionQuickAdapter<RingtoneItemEntity, BaseViewHolder>(
            R.layout.item_ringtone_b0210,
            R.layout.item_ringtone_header_b0210,
            data
        ) {

        /**
         * addOnClickListener sends delete taps to the item child listener set in initListeners.
         */
        fun bindRingtoneItem(helper: BaseViewHolder, item: RingtoneItemEntity) {
            // Delete button visibility follows whether the ringtone is custom (type 2).
            helper.setText(R.id.title_tv, item.t.name)
                .setGone(R.id.deleteBtn, item.t.type == 2)
                .addOnClickListener(R.id.deleteBtn)
        }

        fun bindHeader(helper: BaseViewHolder, item: RingtoneItemEntity) {
            helper.setText(R.id.title_tv, item.header)
        }

        override fun convert(helper: BaseViewHolder, item: RingtoneItemEntity) {
            bindRingtoneItem(helper, item)
        }

        override fun convertHead(helper: BaseViewHolder, item: RingtoneItemEntity) {
            bindHeader(helper, item)
        }
    }

    private fun fetchRingtoneList() {
        // Each callback hides this loading state again, whether the fetch succeeds or fails.
        showLoading()
        // With no device, an empty serial is sent.
        viewModel.fetchRingtones(
            device?.sn ?: "",
            onSuccess = { ringList ->
                val list = arrayListOf<RingtoneItemEntity>()
                list.add(RingtoneItemEntity(getString(R.string.ringtone_setting_built_in)))
                var customRingCount = 0
                for (ringtone in ringList) {
                    // Type 1 rows go under the built-in header, which is added even when no type 1
                    // rows exist. Type 2 rows are only counted here, and any other type is
                    // dropped.
                    if (ringtone.type == 1) {
                        list.add(RingtoneItemEntity(ringtone))
                    } else if (ringtone.type == 2) {
                        customRingCount++
                    }
                }
                if (customRingCount > 0) {
                    // A second pass over ringList puts the custom rows after their header in their
                    // original order. For types [2, 1, 2] the list becomes: built-in header, the
                    // type 1 row, custom header, then both type 2 rows.
                    list.add(RingtoneItemEntity(getString(R.string.ringtone_setting_custom_ringtone)))
                    for (ringtone in ringList) {
                        if (ringtone.type == 2) {
                            list.add(RingtoneItemEntity(ringtone))
                        }
                    }
                }
                if (customRingCount >= 8) {
                    // Custom ringtones are capped at 8. A count of 7 keeps the add button visible,
                    // and 8 or more hides it.
                    _binding?.addButtonLayout?.addButton?.visibility = View.GONE
                } else {
                    _binding?.addButtonLayout?.addButton?.visibility = View.VISIBLE
                }

                hideLoading()
                _binding?.refreshLayout?.isRefreshing = false
                adapter.setNewData(list)
            },
            onError = {
                _binding?.refreshLayout?.isRefreshing = false
                hideLoading()
                context?.let { context ->
                    showP2PErrorDialog(context) {
                        // Dismissing the error leaves this screen rather than showing an empty
                        // list.
                        FragmentNavigator2.navigateBack(this)
                    }
                }
            }
        )
    }

    private fun openFileManage() {
        // The picker opens only after the user confirms this prompt. Cancel does nothing.
        DialogHelper.promptConfirm(
            requireContext(),
            message = getString(R.string.replace_ringtone_tips1),
            positiveText = getString(R.string.dialog_action_ok),
            negativeText = getString(R.string.dialog_action_cancel),
            onPositive = {
                var mimeTypes = arrayOf("audio/x-wav", "audio/mpeg")
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)

                launcher?.also {
                    it.launch(intent)
                }
            }
        )
    }

    override fun initListeners() {
        // The launcher stays null until this runs, and until then the picker confirm does nothing.
        // AndroidX requires registration before the fragment is started.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                // A cancelled pick, a missing URI or a URI that cannot be mapped to a file ends
                // here silently.
                val uri = it.data?.data ?: return@registerForActivityResult
                val file = UriUtils.uri2File(uri) ?: return@registerForActivityResult
                val filePath: String = file.absolutePath
                // Files over 120 KB are rejected
                if (FileUtils.n(file) > 122880L) {
                    // A rejected file only shows a toast, and the user stays on this screen.
                    toast(getString(R.string.replace_ringtone_tips2))
                } else {
                    val nextFragment = EditRingNameFragment::class.java.simpleName
                    // device_id carries device?.sn, so it is null when the device can no longer be
                    // found.
                    val bundle = bundleOf(
                        "device_id" to device?.sn,
                        "file_path" to filePath
                    )

                    // The replace goes on the back stack under the class's simple name. Going back
                    // recreates this view, and onViewCreated then fetches the list again.
                    parentFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(
                            CommonR.anim.slide_right_in,
                            CommonR.anim.slide_fragment_left_out,
                            CommonR.anim.slide_fragment_left_in,
                            CommonR.anim.slide_right_out
                        )
                        .replace(
                            R.id.content_frame,
                            EditRingNameFragment::class.java,
                            bundle,
                            nextFragment
                        )
                        .setReorderingAllowed(true)
                        .addToBackStack(nextFragment)
                        .commit()
                }

            }
        }

        adapter.setOnItemChildClickListener(OnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.deleteBtn -> {
                    // Header rows have no delete button, so only ringtone rows reach this.
                    val item = adapter.getItem(position) as RingtoneItemEntity?
                    deleteRing(item?.t)
                }
            }
        })
    }
    /**
     * The device is checked here, but ring!! throws if the clicked row has no RingtoneInfo.
     */
    private fun deleteRing(ring: RingtoneInfo?) {
        if (device == null) {
            return
        }
        // On error, only the loading state is cleared, and the list stays as it was.
        showLoading()
        // The list is refetched after a delete so the cap check can show the add button again.
        viewModel.deleteRingtone(device!!, ring!!.id, onSuccess = {
            hideLoading()
            fetchRingtoneList()
        }, onError = {
            hideLoading()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drop the binding so the view hierarchy is not held after it is destroyed.
        _binding = null
    }

    companion object {
        /**
         * Holds the same key that the device getter and the outgoing bundle spell out literally.
         */
        const val KEY_ID = "device_id"
    }

    /**
     * Entities made from a header string carry only header text, and those made from a
     * RingtoneInfo carry it in t. bindRingtoneItem and deleteRing read t, so they expect the
     * second kind.
     */
    class RingtoneItemEntity : SectionEntity<RingtoneInfo> {
        constructor(header: String) : super(true, header)
        constructor(data: RingtoneInfo) : super(data)
    }
}
