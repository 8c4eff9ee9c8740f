/*
 * Lets the user pick the ringtone of a B0110 device or start uploading a new one. The device is
 * found by the serial passed under KEY_ID, and its p2p link supplies the ringtone list and accepts
 * the chosen index. The index set now arrives under KEY_RINGTONE, so that row starts checked.
 * Tapping a row moves the single check mark and records its index in ringtoneId, and save sends
 * it. The add button confirms in a dialog and opens the system content picker for an MP3; a file
 * of at most 120 KiB goes on to NameRingtoneFragment.
 */
package com.belvivik.android.store.devices.settings.b0110

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.commit
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.EmptyViewBinding
import app.ui.binding.RingtoneSettingBinding
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.UriUtils
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.EmptyView
import com.belvivik.android.store.widget.showP2PErrorWithHelp
import com.belvivik.p2p.P2PConnectParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RingtoneSettingFragment : BaseFragment() {
    private var _binding: RingtoneSettingBinding? = null

    private val binding get() = _binding!!

    /**
     * Built on first use. Its action button is hidden, so an empty list offers no retry from here.
     */
    private val emptyView: EmptyView by lazy {
        EmptyViewBinding.inflate(layoutInflater).apply {
            actionBtn.isVisible = false
        }.root
    }

    /**
     * Tapping a row only changes the selection locally; nothing is sent until save. Example: with
     * row 2 checked, tapping row 0 unchecks row 2, checks row 0, redraws both rows and sets
     * ringtoneId to row 0's ringtone index.
     */
    private val adapter: RingtoneAdapter by lazy {
        RingtoneAdapter().apply {
            setEmptyView(this@RingtoneSettingFragment.emptyView)
            setOnItemClickListener { _, _, position ->
                val item = getItem(position)
                if (item == null) {
                    return@setOnItemClickListener
                } else {
                    ringtoneId = item.ringtone.index
                    val pos = data.indexOfFirst { it.isChecked }
                    getItem(pos)?.isChecked = false
                    notifyItemChanged(pos)
                    item.isChecked = true
                    notifyItemChanged(position)
                }
            }
        }
    }

    // 手机用于铃声文件管理
    private var launcher: ActivityResultLauncher<Intent>? = null

    // 当前铃声id
    private var ringtoneId: Int? = null

    /**
     * Created on first access and set to the music stream; onDestroy stops and releases it.
     */
    private val player: MediaPlayer by lazy {
        MediaPlayer().apply {
            //设置播放流的类型
            setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ringtoneId stays null when there are no arguments, or when the key is absent or holds
        // null.
        ringtoneId = arguments?.get(KEY_RINGTONE) as? Int
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = RingtoneSettingBinding.inflate(
            inflater,
            container,
            false
        )
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        player.stop()
        player.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Because the binding is nulled here, the fetch callbacks reach the refresh layout through
        // _binding? so that they tolerate a view that is already gone.
        _binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.ringtone_setting_title))
        binding.navigationBar.btnRight.setImageResource(DrawableIds.ic_add_mode)
        binding.listRv.layoutManager = LinearLayoutManager(context)
        binding.listRv.adapter = adapter
        binding.refreshLayout.setOnRefreshListener { fetchRingtoneList() }
        setActionText(getString(StringResources.button_action_save))
        setActionListener { save() }
        binding.navigationBar.btnRight.setOnClickListener { openFileManage() }
        fetchRingtoneList()
    }

    /**
     * Until this runs, launcher is null and the picker action in openFileManage does nothing.
     */
    override fun initListeners() {
        // 注册选择铃声文件的结果回调
        launcher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    //获取文件、名称和大小
                    val from = UriUtils.uri2File(result.data?.data) ?: return@registerForActivityResult
                    val path = from.absolutePath
                    // The limit is 120 * 1024 = 122880 bytes. A file of exactly that size passes,
                    // while one byte more shows the tip and stays on this screen.
                    if (FileUtils.getLength(from) > 120 * 1024) {
                        val tips = getString(StringResources.replace_ringtone_tips2)
                        toast(tips)
                        return@registerForActivityResult
                    } else {
                        parentFragmentManager.commit {
                            setCustomAnimations(
                                AnimationResIds.slide_right_in,
                                AnimationResIds.slide_fragment_left_out,
                                AnimationResIds.slide_fragment_left_in,
                                AnimationResIds.slide_right_out
                            )
                            // The naming screen gets the device serial, its connect params and the
                            // picked file's absolute path under "file_path".
                            replace(
                                ViewIds.content_frame,
                                NameRingtoneFragment::class.java,
                                bundleOf(
                                    NameRingtoneFragment.EXTRA_DEVICE_ID to getDevice()?.sn,
                                    NameRingtoneFragment.EXTRA_CONNECT_PARAMS to arguments?.getParcelable<P2PConnectParams>(KEY_CONNECT_PARAMS),
                                    NameRingtoneFragment.EXTRA_RINGTONE_PATH to path,
                                ),
                                NameRingtoneFragment::class.java.simpleName
                            )
                            setReorderingAllowed(true)
                            // Added to the back stack so Back returns from the naming screen to
                            // this list.
                            addToBackStack(NameRingtoneFragment::class.java.simpleName)
                        }
                    }
                }
            }
    }

    /**
     * Null when there are no arguments, no serial under KEY_ID, or DeviceManager has no device
     * with that serial.
     */
    private fun getDevice(): Device? {
        return arguments?.getString(KEY_ID)?.let { id ->
            DeviceManager.findDeviceBySn(id)
        }
    }

    private fun fetchRingtoneList() {
        // Returns without fetching when the device or its p2p link is missing. Otherwise the
        // spinner runs from subscription until success or error.
        val p2p = getDevice()?.p2p ?: return
        p2p.getRingtoneList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _binding?.refreshLayout?.isRefreshing = true }
            .doFinally { _binding?.refreshLayout?.isRefreshing = false }
            .subscribe(
                { ringtoneList ->
                    // The list is rebuilt on every fetch, so a refresh does not append duplicates.
                    adapter.setNewData(ringtoneList.map {
                        // The name keeps only the text before the first dot, so "door.bell.mp3"
                        // becomes "door". A row is checked when its index equals ringtoneId, and
                        // no row is checked when ringtoneId is null.
                        it.name = it.name.split(".")[0]
                        RingtoneItem(it, it.index == ringtoneId)
                    })
                },
                {
                    LogUtils.i(it)
                    context?.let { context ->
                        showP2PErrorWithHelp(context, DeviceType.B0110) {
                            popBackStackIfAdded()
                        }
                    }
                })
            .addToComposite(mDisposables)
    }

    @SuppressLint("IntentReset")
    private fun openFileManage() {
        // Labels and slots are crossed: the negative action carries the OK text and opens the
        // picker, while the positive one carries Cancel and does nothing more here.
        DialogUtils.createDialog(
            requireContext(),
            message = getString(StringResources.replace_ringtone_tips1_b0110),
            negativeActionText = getString(StringResources.dialog_action_ok),
            positiveActionText = getString(StringResources.dialog_action_cancel),
            negativeAction = {
                //开启手机管理文件系统
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                //设置过滤条件
                intent.type = "audio/mpeg"
                //执行返回intent.action
                launcher?.launch(intent)
            }
        )
    }

    /**
     * Stopping and resetting first puts the player in the idle state that setDataSource needs.
     * Playback starts in the prepared listener once asynchronous preparation finishes.
     */
    private fun playAudio(path: String) {
        player.stop()
        player.reset()
        player.setDataSource(path)
        //监听音频片段准备完成的事件
        player.setOnPreparedListener {
            it.start()
        }
        //请求开始准备音频片段
        try {
            player.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With no selection, the screen simply closes. With no device or p2p link, it stays open and
     * nothing is sent.
     */
    private fun save() {
        if (ringtoneId == null) {
            popBackStackIfAdded()
            return
        }
        val p2p = getDevice()?.p2p ?: return
        // Success closes the screen; failure shows an error toast and keeps the screen open so the
        // user can try again.
        p2p.setRingtone(ringtoneId!!)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe(
                {
                    popBackStackIfAdded()
                },
                {
                    showErrorToast(context, it)
                })
            .addToComposite(mDisposables)
    }

    companion object {

        /**
         * Argument keys: the device serial, the ringtone index set now (as Int), and the
         * P2PConnectParams passed on to NameRingtoneFragment.
         */
        const val KEY_ID: String = "device_id"
        const val KEY_RINGTONE = "ringtone_id"
        const val KEY_CONNECT_PARAMS = "connect_params"
    }
}
