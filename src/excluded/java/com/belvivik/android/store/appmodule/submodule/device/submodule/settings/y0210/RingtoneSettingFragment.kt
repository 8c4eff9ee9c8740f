/*
 * Lets the user choose a ringtone for a device, preview it, delete custom ringtones and start
 * uploading new ones. fetchRingtoneList asks the activity-scoped DeviceSettingsViewModel for the
 * list by device serial, groups it into built-in and custom sections, and hands it to
 * RingtoneAdapter. Tapping a row stores its id in ringtoneId and plays its URL through one shared
 * MediaPlayer; save sends ringtoneId over the device's p2p channel. isEditing switches the list to
 * custom items with delete buttons, and leaving edit mode refetches. New files come from the
 * launcher set in initListeners, which must run before openFileManage can do anything.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0210

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0210.EditRingNameFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.RingtoneInfo
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import com.belvivik.android.store.other.widget.EmptyView
import com.belvivik.common.SemVer
import databinding.EmptyViewBinding
import databinding.FacialDownloadSoundBinding
import databinding.RingtoneHeaderBinding
import dialog.DialogHelper
import dialog.addTo
import dialog.navigateBack
import res.DrawableRes
import res.IdRes
import res.LayoutRes
import res.StringRes
import baseres.AnimRes
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.withLoadingDialog
import rx.withRetry
import repository.DeviceRepository

class RingtoneSettingFragment : BaseFragment() {
    companion object {
        const val KEY_ID = "device_id"

        const val KEY_RINGTONE = "ringtone_id"
    }

    /**
     * Section row for the adapter: the header constructor builds a title row with no RingtoneInfo,
     * while the data constructor wraps one ringtone together with a mutable selection flag.
     */
    class RingtoneItemEntity : SectionEntity<RingtoneInfo> {
        var isSelected: Boolean = false

        constructor(header: String) : super(true, header)

        constructor(data: RingtoneInfo, isSelected: Boolean = false) : super(data) {
            this.isSelected = isSelected
        }
    }

    private var _binding: FacialDownloadSoundBinding? = null

    /**
     * Valid only between onCreateView, which sets _binding, and onDestroyView, which clears it.
     */
    private val binding: FacialDownloadSoundBinding get() = _binding!!

    /**
     * Stays null until initListeners registers it, and while null the launch call in
     * openFileManage is skipped.
     */
    private var launcher: ActivityResultLauncher<Intent>? = null

    /**
     * Inflated once on first use and shown by the adapter when the list is empty; its action
     * button is hidden.
     */
    private val emptyView: EmptyView by lazy {
        EmptyViewBinding.inflate(layoutInflater).apply {
            actionView.visibility = View.GONE
        }.root
    }

    /**
     * Its title is switched by toggleEditMode between the normal text and the delete-mode text.
     */
    private val headerView: ConstraintLayout by lazy {
        RingtoneHeaderBinding.inflate(layoutInflater).apply {
            titleTv.text = getString(StringRes.ringtone_setting_header)
        }.root
    }

    /**
     * Read by bindItem for delete-button visibility and by the item click listener to block
     * selection while deleting.
     */
    private var isEditing = false

    /**
     * An inner class, so binding can read isEditing and call deleteRing; the unchecked cast adapts
     * the list to the nullable element type the library constructor takes.
     */
    @Suppress("UNCHECKED_CAST")
    inner class RingtoneAdapter(data: List<RingtoneItemEntity>) :
        BaseSectionQuickAdapter<RingtoneItemEntity, BaseViewHolder>(
            LayoutRes.item_ringtone_y0210,
            LayoutRes.item_ringtone_header_y0210,
            data as List<RingtoneItemEntity?>?,
        ) {
        override fun convert(holder: BaseViewHolder, item: RingtoneItemEntity) {
            bindItem(holder, item)
        }

        override fun convertHead(holder: BaseViewHolder, item: RingtoneItemEntity) {
            bindHeader(holder, item)
        }

        /**
         * The delete handler reads layoutPosition when tapped, not when bound, so it uses the
         * row's current position.
         */
        fun bindItem(helper: BaseViewHolder, item: RingtoneItemEntity) {
            helper.setText(IdRes.title_tv, item.t.name)
                .setGone(IdRes.arrow_iv, item.isSelected)
                .setGone(IdRes.deleteBtn, isEditing)
            helper.setOnClickListener(IdRes.deleteBtn) {
                deleteRing(item, helper.layoutPosition)
            }
        }

        fun bindHeader(helper: BaseViewHolder, item: RingtoneItemEntity) {
            helper.setText(IdRes.title_tv, item.header)
        }
    }

    /**
     * Starts empty; fetchRingtoneList and toggleEditMode fill it through setNewData.
     */
    private val adapter: RingtoneAdapter by lazy {
        RingtoneAdapter(emptyList()).apply {
            setEmptyView(emptyView)
            setHeaderView(headerView)
        }
    }

    /**
     * A single player is reused for every preview and released in onDestroy.
     */
    private val player: MediaPlayer by lazy {
        MediaPlayer().apply {
            setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
    }

    private val viewModel by activityViewModels<DeviceSettingsViewModel>()

    /**
     * Seeded from the arguments in onCreate, replaced on each row tap and sent by save; when it is
     * null, save just goes back.
     */
    private var ringtoneId: Int? = null

    /**
     * Does nothing when no device is found. On success the entry is removed from the backing list
     * and the row at index is animated out, without a refetch.
     */
    private fun deleteRing(item: RingtoneItemEntity, index: Int) {
        getBaseStationDevice()?.run {
            showLoading()
            viewModel.deleteRingtone(this, item.t.id, {
                hideLoading()
                adapter.data.remove(item)
                adapter.notifyItemRemoved(index)
            }, {
                hideLoading()
            })
        }
    }

    /**
     * Order is the built-in header, then type 1 items in server order, then the custom header and
     * type 2 items only if at least one exists; other types are dropped. Example: [A type 1, B
     * type 2, C type 1] gives [built-in, A, C, custom, B] with customCount 1. A row is selected
     * when its id equals ringtoneId. An empty serial is sent when no device is found.
     */
    private fun fetchRingtoneList() {
        showLoading()
        viewModel.fetchRingtones(getBaseStationDevice()?.sn ?: "", { result ->
            hideLoading()
            val list = mutableListOf<RingtoneItemEntity>()
            list.add(RingtoneItemEntity(getString(StringRes.ringtone_setting_built_in)))
            var customCount = 0
            result.forEach {
                // Keeps the text before the first dot, so "door.bell.wav" becomes "door"; this
                // changes the objects in result itself.
                it.name = it.name.split(".")[0]
                if (it.type == 1) {
                    list += RingtoneItemEntity(it, it.id == ringtoneId)
                } else if (it.type == 2) {
                    customCount++
                }
            }
            if (customCount > 0) {
                list.add(RingtoneItemEntity(getString(StringRes.ringtone_setting_custom_ringtone)))
                result.forEach {
                    if (it.type == 2) {
                        list += RingtoneItemEntity(it, it.id == ringtoneId)
                    }
                }
            }
            // No more custom ringtones can be added once eight exist
            if (customCount >= 8) {
                binding.titleBar.addBtn.visibility = View.GONE
            } else {
                binding.titleBar.addBtn.visibility = View.VISIBLE
            }
            // Edit mode is offered only when there is a custom ringtone to delete.
            binding.titleBar.editBtn.visibility =
                if (customCount != 0) View.VISIBLE else View.GONE
            binding.refreshLayout.isRefreshing = false
            // Replaces all rows, and selection flags are rebuilt from ringtoneId rather than kept
            // from earlier rows.
            adapter.setNewData(list)
        }, {
            binding.refreshLayout.isRefreshing = false
            hideLoading()
            hideLoading()
            // On failure the error dialog's callback leaves this screen.
            showP2PErrorDialog(requireContext()) {
                navigateBack()
            }
        })
    }

    /**
     * Used by deleteRing, fetchRingtoneList, the add button and the file result; save uses
     * getDevice, which looks up through findDeviceOrNull instead.
     */
    private fun getBaseStationDevice(): Device? {
        return arguments?.getString(KEY_ID)?.let {
            DeviceRepository.findDevice(it)
        }
    }

    private fun getDevice(): Device? {
        return arguments?.getString(KEY_ID)?.let {
            DeviceRepository.findDeviceOrNull(it)
        }
    }

    /**
     * Asks for confirmation first. The wildcard type is narrowed by EXTRA_MIME_TYPES to WAV and
     * MPEG audio, and the picked file is handled by the launcher callback.
     */
    private fun openFileManage() {
        DialogHelper.show(
            requireContext(),
            message = getString(StringRes.replace_ringtone_tips1),
            okText = getString(StringRes.dialog_action_ok),
            okHandler = {
                val types = arrayOf("audio/x-wav", "audio/mpeg")
                val action = Intent(Intent.ACTION_GET_CONTENT).apply {
                    addCategory(Intent.CATEGORY_DEFAULT)
                    type = "*/*"
                    putExtra(Intent.EXTRA_MIME_TYPES, types)
                }
                launcher?.launch(action)
            },
            cancelText = getString(StringRes.dialog_action_cancel),
        )
    }

    /**
     * stop and reset bring the player back to the idle state that setDataSource requires.
     * prepareAsync keeps preparation off the caller's thread, and playback starts in the prepared
     * listener.
     */
    private fun playAudio(url: String) {
        if (url.isEmpty()) {
            return
        }
        player.run {
            stop()
            reset()
            setDataSource(url)
            setOnPreparedListener {
                it.start()
            }
            try {
                prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * When the device or its p2p is missing, the safe-call chain is skipped and the screen stays
     * open. Otherwise results come back on the main thread with a loading dialog and retry;
     * success goes back, failure shows an error, and the subscription goes into mDisposables.
     */
    private fun save() {
        if (ringtoneId == null) {
            navigateBack()
            return
        }
        val device = getDevice()
        device?.p2p?.setRingtone(ringtoneId!!)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.withLoadingDialog(requireContext())
            ?.withRetry()
            ?.subscribe({ navigateBack() }) {
                showError(context, it)
            }
            ?.addTo(mDisposables)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt returns 0 for a missing key, so this is null only when there are no
        // arguments.
        ringtoneId = arguments?.getInt(KEY_RINGTONE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Not attached to container, because the fragment manager adds the returned view.
        _binding = FacialDownloadSoundBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Done in onDestroy rather than onDestroyView, so the player lives for the whole fragment.
        player.stop()
        player.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolbarHelper.setTitle(this, getString(StringRes.ringtone_setting_title))
        binding.titleBar.addBtn.setImageResource(DrawableRes.ic_add_mode)
        binding.titleBar.addBtn.setOnClickListener {
            // Custom ringtones need base station firmware 1.1.21 or newer
            val enabled =
                getBaseStationDevice()?.version?.isGreaterThanOrEqual(SemVer(1, 1, 21)) == true
            if (enabled) {
                openFileManage()
            } else {
                ToastUtils.s(getString(StringRes.recording_mode_firmware_error))
            }
        }
        binding.titleBar.editBtn.setOnClickListener {
            toggleEditMode()
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.refreshLayout.setOnRefreshListener {
            fetchRingtoneList()
        }

        binding.saveBtn.setOnClickListener {
            save()
        }
        // Taps are ignored in edit mode and on header rows. A tap clears every flag, marks this
        // row, and redraws all rows because the row selected before is not tracked, then starts
        // the preview.
        adapter.setOnItemClickListener { _, _, position ->
            if (isEditing) {
                return@setOnItemClickListener
            }
            adapter.getItem(position)?.run {
                if (!isHeader) {
                    ringtoneId = t.id

                    adapter.data.onEach { it.isSelected = false }
                    isSelected = true
                    adapter.notifyDataSetChanged()
                    playAudio(t.url)
                }
            }
        }
        fetchRingtoneList()
    }

    /**
     * Entering hides save and add, disables pull-to-refresh, tints the edit button and lists new
     * unselected entries for custom items only, with no headers. Leaving restores these controls
     * and refetches, and the fetch then hides add again once eight custom ringtones exist.
     * isEditing is flipped only at the end.
     */
    private fun toggleEditMode() {
        if (isEditing) {
            binding.saveBtn.visibility = View.VISIBLE
            binding.refreshLayout.isEnabled = true
            headerView.findViewById<TextView>(IdRes.title_tv).text =
                getString(StringRes.ringtone_setting_header)
            binding.titleBar.addBtn.visibility = View.VISIBLE
            binding.titleBar.editBtn.colorFilter = null
            fetchRingtoneList()
        } else {
            binding.saveBtn.visibility = View.GONE
            binding.refreshLayout.isEnabled = false
            headerView.findViewById<TextView>(IdRes.title_tv).text =
                getString(StringRes.ringtone_setting_header_delete)
            binding.titleBar.addBtn.visibility = View.GONE
            binding.titleBar.editBtn.setColorFilter(Color.parseColor("#70BEC2"))
            // Only custom ringtones can be deleted
            val list = mutableListOf<RingtoneItemEntity>()
            adapter.data.forEach {
                // Header entries carry no RingtoneInfo, so the safe call leaves them out.
                if (it.t?.type == 2) {
                    list.add(RingtoneItemEntity(it.t, false))
                }
            }
            adapter.setNewData(list)
        }
        isEditing = !isEditing
    }

    override fun initListeners() {
        // Results other than RESULT_OK are ignored. A picked file over the size limit gets a
        // toast; otherwise its path and the device serial are passed on under "file_path" and
        // KEY_ID.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val file = UriUtils.uri2File(it.data?.data)
                val path = file.absolutePath
                // Reject files larger than 120 KB
                if (FileUtils.n(file) > 122880) {
                    toast(getString(StringRes.replace_ringtone_tips2))
                    return@registerForActivityResult
                }
                val args = bundleOf(
                    KEY_ID to getBaseStationDevice()?.sn,
                    "file_path" to path
                )
                // Replaces the content in content_frame with EditRingNameFragment, using slide
                // animations, and adds it to the back stack so Back returns here.
                parentFragmentManager.beginTransaction().apply {
                    setCustomAnimations(
                        AnimRes.slide_right_in,
                        AnimRes.slide_fragment_left_out,
                        AnimRes.slide_fragment_left_in,
                        AnimRes.slide_right_out
                    )
                    replace(
                        IdRes.content_frame,
                        EditRingNameFragment::class.java,
                        args,
                        EditRingNameFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(EditRingNameFragment::class.java.simpleName)
                }.commit()
            }
        }
    }
}
