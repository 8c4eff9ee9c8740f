/*
 * Shows the ringtones stored on a parent base station and lets the user pick one, preview it,
 * apply it to this device, add custom audio files and delete custom ones. fetchRingtoneList builds
 * a sectioned list for RingtoneAdapter: a built-in header with type 1 entries, then a custom
 * header with type 2 entries when any exist. A row tap updates ringtoneId, plays the preview and
 * calls save, which sends the id to the device over p2p. Edit mode swaps in a list of only type 2
 * entries with delete buttons, and leaving it fetches the full list again. isEditing is shared
 * with the adapter, which reads it when binding rows.
 */
package com.belvivik.android.store.devices.settings.y0210

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.EmptyViewBinding
import app.ui.binding.RingtoneSettingBinding
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.settings.b0210.NameRingtoneFragment
import com.belvivik.android.store.model.bean.RingtoneInfo
import com.belvivik.android.store.model.globalDisposables
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.RingtoneApi
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.EmptyView
import com.belvivik.android.store.widget.showP2PErrorWithHelp
import com.belvivik.common.SemVer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pub.devrel.easypermissions.EasyPermissions
import java.io.File

class RingtoneSettingFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
        const val KEY_RINGTONE = "ringtone_id"
    }

    /**
     * Id of the currently chosen ringtone, used to mark the selected row when the list is built
     * and sent by save.
     */
    private var ringtoneId: Int? = null
    private var isEditing = false

    private var _binding: RingtoneSettingBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    private val emptyView: EmptyView by lazy {
        EmptyViewBinding.inflate(layoutInflater).apply { actionBtn.visibility = View.GONE }.root
    }

    /**
     * Looked up on first use by the serial number passed under KEY_ID; throws if the argument is
     * absent or no device matches.
     */
    private val device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }!!
    }

    /**
     * The parent of the device, which holds the ringtone files; fetch, delete and upload all
     * address it, while save addresses device.
     */
    private val baseStationDevice by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceManager.findParentDevice(it) }!!
    }

    private val adapter by lazy {
        RingtoneAdapter(emptyList()).apply {
            setEmptyView(this@RingtoneSettingFragment.emptyView)
        }
    }

    private val player by lazy { MediaPlayer() }

    private val audioPermission: String by lazy { Manifest.permission.READ_EXTERNAL_STORAGE }

    private var audioLauncher: ActivityResultLauncher<String>? = null

    private var launcher: ActivityResultLauncher<Intent>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ringtoneId = arguments?.getInt(KEY_RINGTONE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = RingtoneSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(R.string.ringtone_setting_title))

        binding.apply {
            titleTv.visibility = View.VISIBLE
            navigationBar.btnRight.setImageResource(R.drawable.ic_add_mode)
            navigationBar.btnRight.setOnClickListener {
                // Adding a ringtone needs base station firmware 1.1.21 or newer; an older or
                // unknown version only gets a toast.
                if (baseStationDevice.version?.isGreaterThanOrEqual(SemVer(1, 1, 21)) == true) {
                    openFileManage()
                } else {
                    ToastUtils.showShort(getString(R.string.operation_not_supported))
                }
            }
            navigationBar.btnRightSecond.setOnClickListener { toggleEditMode() }
            listRv.layoutManager = LinearLayoutManager(context)
            listRv.adapter = adapter
            refreshLayout.setOnRefreshListener { fetchRingtoneList() }
        }

        // Taps are ignored in edit mode, on headers and on the row already selected, so the
        // preview and save run only when the choice changes.
        adapter.setOnItemClickListener { _, _, position ->
            if (isEditing) return@setOnItemClickListener
            val item = adapter.getItem(position)
            if (item == null || item.isHeader) return@setOnItemClickListener
            val selectedIndex = adapter.data.indexOfFirst { it.isSelected }
            if (selectedIndex == position) return@setOnItemClickListener
            ringtoneId = item.t.id
            // Selection is kept on the entities, so every other row is cleared before the tapped
            // one is marked and the list is redrawn.
            adapter.data.forEach { it.isSelected = false }
            item.isSelected = true
            adapter.notifyDataSetChanged()
            playAudio(item.t.url)
            save()
        }

        fetchRingtoneList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Accessing the lazy player here creates it if no preview was ever played, so release
        // always has an instance.
        player.stop()
        player.release()
    }

    /**
     * Both launchers sit in nullable fields, so the ?.launch calls in openFileManage and
     * selectAudio do nothing until this has run.
     */
    override fun initListeners() {
        audioLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                selectAudio()
            }
        }
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val intent = result.data
                val uri = intent?.data
                val file = UriUtils.uri2File(uri) ?: return@registerForActivityResult
                val path = file.absolutePath
                // The limit is 3 * 40 * 1024 = 122880 bytes, so a 150 KB file is refused with a
                // tip and never reaches the naming screen.
                if (FileUtils.getLength(file) > 3 * 40 * 1024L) {
                    toast(getString(R.string.replace_ringtone_tips2))
                    return@registerForActivityResult
                }
                if (File(path).canRead().not()) {
                    toast(getString(R.string.something_wrong))
                    return@registerForActivityResult
                }

                // The naming screen receives the base station serial, not the device serial, plus
                // the absolute path of the picked file.
                val bundle = bundleOf(
                    KEY_ID to baseStationDevice.sn,
                    "file_path" to path
                )
                val ft = parentFragmentManager.beginTransaction().apply {
                    // Animations are enter, exit, pop enter and pop exit, in that order.
                    setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        NameRingtoneFragment::class.java,
                        bundle,
                        NameRingtoneFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    // Put on the back stack so going back from the naming screen returns to this
                    // list.
                    addToBackStack(NameRingtoneFragment::class.java.simpleName)
                }
                ft.commit()
            }
        }
    }

    private fun openFileManage() {
        DialogUtils.createTitleTwoBtnDialog(
            context = requireContext(),
            message = getString(R.string.replace_ringtone_tips1),
            confirmText = getString(R.string.dialog_action_ok),
            cancelText = getString(R.string.dialog_action_cancel),
            confirmListener = {
                if (EasyPermissions.hasPermissions(requireContext(), audioPermission)) {
                    selectAudio()
                } else {
                    audioLauncher?.launch(audioPermission)
                }
            }
        )
    }

    private fun fetchRingtoneList() {
        RingtoneApi.getRingtones(baseStationDevice.sn, "b0210")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({ data: List<RingtoneInfo> ->
                val items = mutableListOf<RingtoneItemEntity>()
                val builtIn = getString(R.string.ringtone_setting_built_in)
                items.add(RingtoneItemEntity(builtIn))
                // Counts the custom ringtones; the count decides both whether the custom section
                // exists and which navigation buttons show.
                val rings = data.count { it.type == 2 }

                data.forEach {
                    // Keeps the text before the first dot, so "door.bell.mp3" is shown as "door".
                    it.name = it.name.split(".")[0]
                    if (it.type == 1) {
                        items.add(
                            RingtoneItemEntity(it, ringtoneId != null && it.id == ringtoneId)
                        )
                    }
                }

                if (rings > 0) {
                    val customRingtone = getString(R.string.ringtone_setting_custom_ringtone)
                    items.add(RingtoneItemEntity(customRingtone))
                    data.forEach {
                        if (it.type == 2) {
                            items.add(
                                RingtoneItemEntity(it, ringtoneId != null && it.id == ringtoneId)
                            )
                        }
                    }
                }


                // At eight or more custom ringtones the add button is hidden; with seven it stays
                // visible.
                if (rings >= 8) {
                    binding.navigationBar.btnRight.visibility = View.GONE
                } else {
                    binding.navigationBar.btnRight.visibility = View.VISIBLE
                }
                // The edit button only appears when there is at least one custom ringtone to
                // delete.
                binding.navigationBar.btnRightSecond.isVisible = rings != 0
                binding.refreshLayout.isRefreshing = false
                adapter.setNewData(items)
            }, {
                binding.refreshLayout.isRefreshing = false
                requireContext().showP2PErrorWithHelp(device.type, ::fetchRingtoneList)
            })
            .addToComposite(mDisposables)
    }

    private fun selectAudio() {
        val mimes: Array<String> = arrayOf(
            "audio/x-wav",  // wav
            "audio/mpeg"   // mp3
        )
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // The broad type combined with EXTRA_MIME_TYPES limits the picker to WAV and MP3 files.
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimes)
        launcher?.launch(intent)
    }

    private fun playAudio(url: String) {
        // An empty URL returns before the player is touched, so the current preview keeps playing.
        url.ifEmpty { return }
        player.stop()
        // stop then reset puts the MediaPlayer back in its idle state, which setDataSource
        // requires when a previous clip was loaded.
        player.reset()
        player.setDataSource(url)
        // Playback starts from the prepared callback because prepareAsync returns before the
        // stream is ready.
        player.setOnPreparedListener { it.start() }
        try {
            player.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun toggleEditMode() {
        if (isEditing) {
            // Leaving edit mode restores refresh, title and add button, then refetches so headers
            // and built-in rows come back.
            binding.refreshLayout.isEnabled = true
            binding.titleTv.text = getString(R.string.ringtone_setting_header)
            binding.navigationBar.btnRight.visibility = View.VISIBLE
            binding.navigationBar.btnRightSecond.clearColorFilter()
            fetchRingtoneList()
        } else {
            // Pull to refresh is disabled while editing so a reload cannot swap the full list back
            // in under the delete buttons.
            binding.refreshLayout.isEnabled = false
            binding.titleTv.text = getString(R.string.ringtone_setting_header_delete)
            binding.navigationBar.btnRight.visibility = View.GONE
            binding.navigationBar.btnRightSecond.setColorFilter(Color.parseColor("#70BEC2"))
            val items = mutableListOf<RingtoneItemEntity>()
            adapter.data.forEach {
                val item = it.t
                // Header entities carry no RingtoneInfo, so this check drops the headers and only
                // custom entries stay, all unselected.
                if (item != null) {
                    if (item.type == 2) {
                        items.add(RingtoneItemEntity(item))
                    }
                }
            }
            adapter.setNewData(items)
        }
        isEditing = !isEditing
    }

    /**
     * The position comes from the row's layout position at tap time and is used to animate that
     * row's removal.
     */
    private fun deleteRing(item: RingtoneItemEntity, position: Int) {
        RingtoneApi.deleteRingtone(baseStationDevice.sn, item.t.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .subscribe({
                // After the server delete succeeds the base station is told over p2p to drop the
                // file; that call is held by globalDisposables, not this fragment's disposables.
                baseStationDevice.p2p.removeRingtone(item.t.id).subscribe().addToComposite(globalDisposables)
                adapter.data.remove(item)
                adapter.notifyItemRemoved(position)
            }, { })
            .addToComposite(mDisposables)
    }

    private fun save() {
        val id = ringtoneId
        // With no chosen id there is nothing to apply, so the screen just closes.
        if (id == null) {
            popBackStackIfAdded()
            return
        }
        // The result is ignored on success; only an error is reported, as a toast.
        device.p2p.setRingtone(id).observeOn(AndroidSchedulers.mainThread()).showLoadingHUD(requireContext())
            .subscribe({ }
            ) { throwable: Throwable ->
                showErrorToast(context, throwable)
            }.addToComposite(mDisposables)
    }

    /**
     * Inner class so convert can read isEditing and call deleteRing on the fragment.
     */
    inner class RingtoneAdapter(data: List<RingtoneItemEntity>) :
        BaseSectionQuickAdapter<RingtoneItemEntity, BaseViewHolder>(
            R.layout.item_ringtone_y0210, R.layout.item_ringtone_header_y0210, data
        ) {

        override fun convertHead(helper: BaseViewHolder, item: RingtoneItemEntity) {
            helper.setText(R.id.title_tv, item.header)
        }

        override fun convert(helper: BaseViewHolder, item: RingtoneItemEntity) {
            helper
                .setText(R.id.title_tv, item.t.name)
                .setGone(R.id.arrow_iv, item.isSelected)
                .setGone(R.id.deleteBtn, isEditing)
                .setOnClickListener(R.id.deleteBtn) {
                    deleteRing(item, helper.layoutPosition)
                }
            // The separator shows only when another item row follows; for the last row before a
            // header, or at the end of the list, getItem gives a header or null and the line is
            // hidden.
            val nextItem = getItem(helper.layoutPosition + 1)
            val isNextItemHeader = nextItem == null || nextItem.isHeader
            helper.setGone(R.id.separator, !isNextItemHeader)
        }
    }

    /**
     * A header entity carries only a title and no RingtoneInfo, while an item entity carries a
     * RingtoneInfo and the selection flag that drives the arrow.
     */
    class RingtoneItemEntity : SectionEntity<RingtoneInfo> {

        var isSelected = false

        constructor(header: String) : super(true, header)

        constructor(data: RingtoneInfo, isSelected: Boolean = false) : super(data) {
            this.isSelected = isSelected
        }
    }

}
