/*
 * Shows a list of sounds fetched through the activity-scoped view model, plays a tapped sound
 * straight from its URL, and on the save action downloads the chosen sound and uploads it. The
 * download goes through OkHttp into a fixed temporary file. The file is then uploaded either as
 * the sentry sound or as the current face profile's sound. Tapping a row stores its URL in
 * soundUrl, which download later reads. sentryMode picks the upload path and is kept across
 * recreation through the saved-instance bundle. Both upload callbacks hide the loading indicator,
 * and on success they navigate back.
 */
package com.belvivik.android.store.devices.settings.facial

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.SoundInfo
import com.belvivik.android.store.util.UtilFile
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PErrorWithHelp
import app.ui.binding.EmptyViewBinding
import app.ui.binding.RingtoneSettingBinding
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.buffer
import okio.sink
import java.io.File
import java.io.IOException

/**
 * sentryMode decides which upload call save makes. It is a var so onCreate can overwrite it with
 * the value restored from the bundle.
 */
class FacialDownloadSoundFragment(private var sentryMode: Boolean) : BaseFragment() {

    /**
     * Fragment recreation uses this no-argument constructor, which starts in face-sound mode until
     * onCreate restores the saved flag.
     */
    constructor() : this(false)

    private val viewModel by activityViewModels<FacialRecViewModel>()
    private var _binding: RingtoneSettingBinding? = null
    /**
     * The binding is only valid between onCreateView and onDestroyView, because onDestroyView
     * nulls it and the !! then throws.
     */
    private val binding get() = _binding!!
    /**
     * soundUrl stays null until a data row is tapped, and download returns early while it is null
     * or empty.
     */
    private var soundUrl: String? = null

    private val emptyView by lazy {
        EmptyViewBinding.inflate(layoutInflater).also { it.actionBtn.visibility = View.GONE }.root
    }

    private val adapter by lazy { SoundAdapter(emptyList()).apply { setEmptyView(this@FacialDownloadSoundFragment.emptyView) } }

    /**
     * One player is created on first access, reused for every preview and released in onDestroy.
     */
    private val player by lazy {
        MediaPlayer().also {
            it.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored value wins over the constructor argument, and the current value is the
        // fallback when the key is absent.
        savedInstanceState?.let { sentryMode = it.getBoolean(KEY_SENTRY_MODE, sentryMode) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_SENTRY_MODE, sentryMode)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = RingtoneSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        player.stop()
        player.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(R.string.facial_recognition_download_sound))

        binding.listRv.layoutManager = LinearLayoutManager(context)
        binding.listRv.adapter = adapter

        binding.refreshLayout.setOnRefreshListener {
            fetchSoundList()
        }

        setActionText(getString(R.string.button_action_save))
        setActionListener { download() }
        // Header rows are ignored. Clearing every flag before setting one leaves exactly one row
        // selected, and the full-range notify redraws the row that was selected before.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            if (item?.isHeader == false) {
                adapter.data.forEach { it.isSelected = false }
                item.isSelected = true
                adapter.notifyItemRangeChanged(0, adapter.data.size)
                soundUrl = item.t.url
                playAudio(item.t.url)
            }
        }

        fetchSoundList()
    }

    /**
     * On success the list is rebuilt with the tip header at position 0, followed by one row per
     * song, so three songs give four items. On failure an error dialog uses the device type, and
     * its callback pops this fragment.
     */
    private fun fetchSoundList() {
        showLoading()
        viewModel.getSongList({ songs ->
            hideLoading()
            binding.refreshLayout.isRefreshing = false
            val list = mutableListOf<SoundItemEntity>()
            list.add(SoundItemEntity(getString(R.string.facial_recognition_download_sound_tip)))
            songs.forEach {
                list.add(SoundItemEntity(it))
            }
            adapter.setNewData(list)
        }) {
            binding.refreshLayout.isRefreshing = false
            hideLoading()
            // device is force-unwrapped, so it must be set on the view model before a fetch fails.
            showP2PErrorWithHelp(requireContext(), viewModel.device!!.type) {
                popBackStackIfAdded()
            }
        }
    }

    private fun playAudio(url: String) {
        if (url.isEmpty()) return

        // stop and reset return the player to the idle state that setDataSource requires before a
        // new URL can be set.
        player.stop()
        player.reset()
        player.setDataSource(url)
        // Playback starts only once asynchronous preparation finishes. Errors thrown by
        // prepareAsync are just printed.
        player.setOnPreparedListener { player ->
            player.start()
        }
        try {
            player.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun download() {
        if (soundUrl.isNullOrEmpty()) {
            return
        }
        showLoading()
        val client = OkHttpClient()
        val request = Request.Builder().url(soundUrl!!).build()
        // OkHttp runs these callbacks on a background thread, so UI work is posted through
        // runOnUiThread. activity?. skips it when the fragment is detached.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread {
                    hideLoading()
                    showErrorToast(context, e)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // A non-success status closes the response and hides loading without any message.
                if (!response.isSuccessful) {
                    response.close()
                    activity?.runOnUiThread { hideLoading() }
                    return
                }
                // Store the downloaded sound in a temp file, then upload it
                val downloadFile = File(recordFilePath)
                try {
                    // use closes the response once the whole body has been copied into the file,
                    // which overwrites any earlier download.
                    response.use {
                        downloadFile.sink().buffer().use { sink -> sink.writeAll(it.body!!.source()) }
                    }
                } catch (e: IOException) {
                    // A write failure reuses onFailure so the loading indicator is hidden and a
                    // toast is shown on the UI thread.
                    onFailure(call, e)
                    return
                }
                // save, and so the upload call, is started from OkHttp's callback thread.
                save(downloadFile.absolutePath)
            }
        })
    }

    /**
     * Every download writes the same file name under the faceDownloadSound subdirectory.
     */
    private val recordFilePath: String
        get() {
            return UtilFile.getSubdirPath(subDir = "faceDownloadSound") + "/download_temp.wav"
        }

    private fun save(filePath: String) {
        // In sentry mode, success marks has_sentry_sound as 1. Either failure path hides loading
        // and shows the error as a toast.
        if (sentryMode) {
            viewModel.setSentrySound(filePath, {
                viewModel.allFacialData?.has_sentry_sound = 1
                // Drop the locally cached copy of the previous sound
                FileUtils.delete(UtilFile.getSubdirPath(subDir = "sentrySound") + "/sentryMode.ogg")
                navBack()
                hideLoading()
            }) {
                hideLoading()
                showErrorToast(context, it)
            }
            return
        }

        // An empty string is passed as the id when no face profile is set. On success the
        // profile's sound flag becomes 1, and the cached file named after the profile id is
        // deleted.
        val id = viewModel.faceProfile?.id ?: ""
        viewModel.setFaceSound(id, filePath, {
            viewModel.faceProfile?.sound = 1
            FileUtils.delete(UtilFile.getSubdirPath(subDir = "faceSound") + "/${viewModel.faceProfile?.id}.ogg")
            navBack()
            hideLoading()
        }) {
            hideLoading()
            showErrorToast(context, it)
        }
    }

    companion object {
        const val KEY_ID = "device_id"
        private const val KEY_SENTRY_MODE = "sentry_mode"
    }

    /**
     * Header entries carry only a title string, while data entries carry a SoundInfo in t.
     * isSelected is only read for data rows.
     */
    class SoundItemEntity : SectionEntity<SoundInfo> {
        var isSelected = false

        constructor(data: SoundInfo, isSelected: Boolean = false) : super(data) {
            this.isSelected = isSelected
        }

        constructor(header: String) : super(true, header)
    }

    class SoundAdapter(data: List<SoundItemEntity>) :
        BaseSectionQuickAdapter<SoundItemEntity, BaseViewHolder>(
            R.layout.item_ringtone_y0210,
            R.layout.item_ringtone_header_b0210,
            data,
        ) {
        override fun convertHead(helper: BaseViewHolder, item: SoundItemEntity) {
            helper.setText(R.id.title_tv, item.header)
        }

        /**
         * Each row looks at its neighbours at layoutPosition minus one and plus one. For the list
         * header, A, B: A follows the header, so its top corner gets background_bottom, and a data
         * row follows it, so bottomIcon is false and its bottom is white. B is last, so getItem
         * returns null past the end and bottomIcon is true, which gives B the background_top
         * bottom and hides its separator.
         */
        override fun convert(helper: BaseViewHolder, item: SoundItemEntity) {
            // Round the top corners when the row follows a header or starts the list
            val topIcon = if (getItem(helper.layoutPosition - 1) != null) {
                if ((getItem(helper.layoutPosition - 1) as SoundItemEntity?)?.isHeader == true) {
                    R.drawable.background_bottom
                } else {
                    R.color.white
                }
            } else {
                R.drawable.background_bottom
            }

            // Round the bottom corners when the row precedes a header or ends the list
            val bottomIcon = if (getItem(helper.layoutPosition + 1) != null) {
                (getItem(helper.layoutPosition + 1) as SoundItemEntity?)?.isHeader == true
            } else {
                true
            }

            helper.setText(R.id.title_tv, item.t.name)
                .setGone(R.id.arrow_iv, item.isSelected)
                .setImageResource(R.id.top_corner, topIcon)
                .setImageResource(
                    R.id.bottom_corner,
                    if (bottomIcon) R.drawable.background_top else R.color.white,
                )
                .setGone(R.id.separator, !bottomIcon)
        }
    }
}
