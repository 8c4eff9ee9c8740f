/*
 * Lists downloadable sounds from the shared facial view model, plays a preview of the tapped one
 * with a MediaPlayer, and on the download button fetches that URL with OkHttp into a fixed temp
 * file. It then hands the file path to the view model, which saves it either as the sentry sound
 * or as the current face profile's sound. The sentryMode flag picks which save runs; it comes from
 * the constructor and is kept across recreation through the saved-state bundle. soundUrl links
 * selection to download: only an item tap sets it, so download does nothing before a tap.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.SoundInfo
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showP2PErrorDialog
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.widget.EmptyView
import com.belvivik.android.wuuklib.util.UtilFile
import databinding.EmptyViewBinding
import databinding.FacialDownloadSoundBinding
import dialog.FragmentNavigator2
import res.R
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.buffer
import okio.sink

/*

    ========== 人脸识别-下载声音页面 ==========

*/
class FacialDownloadSoundFragment(private var sentryMode: Boolean) : BaseFragment() {

    /**
     * The no-argument constructor lets the framework recreate the fragment; sentryMode starts
     * false here and onCreate then restores it from the bundle.
     */
    constructor() : this(false)

    /**
     * Scoped to the host activity, so the same instance and its cached profile data outlive this
     * fragment.
     */
    private val viewModel: FacialViewModel by activityViewModels()

    /**
     * URL of the last tapped sound row; it stays null until a tap, and download returns early
     * while it is null or empty.
     */
    private var soundUrl: String? = null
    private val emptyView: EmptyView by lazy {

        EmptyViewBinding.inflate(layoutInflater).also {
            // The empty state shows its text only, without the image.
            it.imageView.isGone = true
        }.root
    }
    private val adapter by lazy {
        // Starts with no rows, so emptyView shows until fetchSoundList supplies data.
        SoundAdapter(emptyList()).also {
            it.emptyView = emptyView
        }
    }

    private val player:MediaPlayer by lazy {
        MediaPlayer().also {
            it.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }

    }

    private var _binding: FacialDownloadSoundBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; async callbacks check _binding before
     * using this.
     */
    private val binding: FacialDownloadSoundBinding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A value in the bundle wins over the constructor argument, and the current value is the
        // fallback.
        savedInstanceState?.let { sentryMode = it.getBoolean(KEY_SENTRY_MODE, sentryMode) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_SENTRY_MODE, sentryMode)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FacialDownloadSoundBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is tied to the fragment's life, not the view's, so it survives view
        // recreation.
        player.stop()
        player.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ToolbarHelper.setTitle(this, getString(R.string.facial_recognition_download_sound))

        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.refreshLayout.setOnRefreshListener {
            fetchSoundList()
        }
        binding.downloadButton.setOnClickListener {

            download()

        }

        adapter.setOnItemClickListener { _, _, position->

            val item = adapter.getItem(position)
            // Header rows carry no SoundInfo, so taps on them are ignored.
            if(item == null || item.isHeader)
                return@setOnItemClickListener

            // Keeps a single selection: every flag is cleared before one is set, and the whole
            // range is rebound so the old row redraws too.
            adapter.data.forEach {
                it.isSelected = false
            }

            item.isSelected = true
            adapter.notifyItemRangeChanged(0, adapter.data.size)
            soundUrl = item.t.url
            playAudio(item.t.url)
        }

        fetchSoundList()

    }

    private fun fetchSoundList(){

        showLoading()

        viewModel.getSoundList({ data ->

            hideLoading()

            // The view may already be destroyed when the result arrives.
            if (_binding == null) return@getSoundList

            binding.refreshLayout.isRefreshing = false

            val list = mutableListOf<SoundItemEntity>()

            val soundTip = getString(R.string.facial_recognition_download_sound_tip)

            // Index 0 is always the tip header, so two sounds give three rows with the sounds at
            // positions 1 and 2.
            list.add(SoundItemEntity(soundTip))
            data.forEach {

                list.add(SoundItemEntity(it))
            }

            adapter.setNewData(list)

        }, {
            //加载失败
            _binding?.refreshLayout?.isRefreshing = false
            hideLoading()
            if (_binding == null) return@getSoundList
            // A failed load shows the error dialog, and its callback leaves the screen.
            showP2PErrorDialog(requireContext()){
                FragmentNavigator2.navigateUp(this@FacialDownloadSoundFragment)
            }

        })

    }

    private fun playAudio(url: String){

        // An empty URL is ignored, so the player is not reset.
        if(url.isEmpty())
            return

        // stop and reset put the player back to idle so setDataSource is accepted; prepareAsync
        // later fires the prepared listener, which starts playback.
        player.stop()
        player.reset()
        player.setDataSource(url)
        player.setOnPreparedListener{

            it.start()
        }

        try {
            player.prepareAsync()

        }catch (e: Exception){

            e.printStackTrace()

        }

    }

    private fun download(){

        val url = soundUrl
        if(url.isNullOrEmpty())
            return


        showLoading()

        // OkHttp calls these callbacks off the main thread, so UI work is wrapped in
        // runOnUiThread.
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .build()
        client.newCall(request).enqueue(object : Callback{

            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread {
                    hideLoading()
                    context?.let { showP2PErrorDialog(it) {} }
                }
            }

            override fun onResponse(call: Call, response: Response) {

                // A non-2xx reply just closes the response and clears the loading indicator, with
                // no error shown.
                if (!response.isSuccessful) {
                    response.close()
                    activity?.runOnUiThread { hideLoading() }
                    return
                }

                // Each download overwrites the same temp file.
                val file = File(getRecordFilePath())
                // use closes both the response and the file sink even if copying throws.
                response.use {
                    file.sink().buffer().use { sink ->
                        val source = it.body!!.source()
                        sink.writeAll(source)
                    }
                }

                // Runs on the OkHttp callback thread; the view model's callbacks then hide loading
                // and navigate back.
                save(file.absolutePath)

            }

        })


    }

    /**
     * A header row is built from a String, and a data row from a SoundInfo plus its selection
     * flag.
     */
    class SoundItemEntity:SectionEntity<SoundInfo>{

        var isSelected: Boolean = false

        constructor(header: String) : super(true, header)

        constructor(data: SoundInfo, isSelected: Boolean = false) : super(data){
            this.isSelected = isSelected
        }

    }

    class SoundAdapter(data: List<SoundItemEntity>):
        BaseSectionQuickAdapter<SoundItemEntity, BaseViewHolder>(
            R.layout.item_ringtone_y0210, R.layout.item_ringtone_header_b0210, data) {

        override fun convert(helper: BaseViewHolder, item: SoundItemEntity) {
            bindItem(helper, item)
        }

        override fun convertHead(helper: BaseViewHolder?, item: SoundItemEntity?) {
            bindHeader(helper!!, item!!)
        }

        private fun bindItem(helper: BaseViewHolder, item: SoundItemEntity){

            // The arrow view is gone when the row is selected and shown otherwise.
            helper
                .setText(R.id.title_tv, item.t.name)
                .setGone(R.id.arrow_iv, item.isSelected)

        }

        private fun bindHeader(helper: BaseViewHolder, item: SoundItemEntity){

            helper.setText(R.id.title_tv, item.header)

        }
    }

    private fun save(path: String){

        if(sentryMode){
            viewModel.saveSentrySound(path, {

                // 保存成功
                val facialInfoData = viewModel.getAllFacialData()
                // Sets the flag on the view model's cached facial data, so later reads of that
                // object see that a sentry sound exists.
                facialInfoData?.has_sentry_sound = 1

                // Removes the cached local sentry sound, the fixed file sentryMode.ogg in the
                // sentrySound directory.
                FileUtils.delete("${UtilFile.getDirectory(dirName = "sentrySound")}/${"sentryMode"}.ogg")
                navBack()

                hideLoading()

            }, {

                //保存失败
                hideLoading()
                context?.showError(it)

            })

        }else{
            val facialProfileData = viewModel.getFaceProfile()
            // With no face profile loaded, an empty id is passed.
            viewModel.saveFaceSound(facialProfileData?.id ?: "", path, {

                // 保存成功
                val face = viewModel.getFaceProfile()
                face?.sound = 1
                // The cached face sound is named by profile id, so id "42" deletes 42.ogg in the
                // faceSound directory.
                FileUtils.delete("${UtilFile.getDirectory(dirName = "faceSound")}/${viewModel.getFaceProfile()?.id}.ogg")
                navBack()
                hideLoading()

            }, {
                //保存失败
                hideLoading()
                context?.showError(it)
            })
        }
    }

    private fun getRecordFilePath(): String {

        // The fixed file name means every download writes to the same path.
        return "${UtilFile.getDirectory(dirName = "faceDownloadSound")}/download_temp.wav"

    }
    companion object {

        const val KEY_ID = "device_id"
        /**
         * Bundle key under which onSaveInstanceState stores sentryMode.
         */
        private const val KEY_SENTRY_MODE = "sentry_mode"
    }
}
