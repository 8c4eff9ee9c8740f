package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0110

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
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.i_2
import com.blankj.utilcode.util.k0_2
import com.blankj.utilcode.util.p_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.RingtoneInfoDesB0110
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.RingtoneB0110
import com.belvivik.android.store.other.util.ConditionJson
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import com.belvivik.android.store.other.widget.EmptyView
import databinding.EmptyViewBinding
import databinding.FacialDownloadSoundBinding
import dialog.DialogHelper
import dialog.addTo
import dialog.toParentFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import repository.DeviceRepository
import res.R
import baseres.R as BaseR
import rx.applyLifecycle
import rx.withLoading

class RingtoneSettingFragment : BaseFragment() {
    private var _binding: FacialDownloadSoundBinding? = null

    /**
     * This throws if used after onDestroyView clears _binding.
     */
    private val binding get() = _binding!!

    private val viewModel by activityViewModels<RingtoneViewModel>()

    private val emptyView: EmptyView by lazy {
        EmptyViewBinding.inflate(layoutInflater).apply {
            emptyAction.isVisible = false
        }.root
    }

    private val adapter: RingtoneAdapter by lazy {
        RingtoneAdapter().apply {
            setEmptyView(emptyView)
            setOnItemClickListener { _, _, position ->
                val item = getItem(position)
                if (item == null) {
                    return@setOnItemClickListener
                } else {
                    // Tapping only changes the local choice; nothing is sent to the device until
                    // save().
                    ringtoneId = item.ringtone.index
                    // Clears the old selection before marking the tapped row, so at most one row
                    // stays selected. pos is -1 when no row was selected.
                    val pos = data.indexOfFirst { it.isSelected }
                    getItem(pos)?.isSelected = false
                    notifyItemChanged(pos)
                    item.isSelected = true
                    notifyItemChanged(position)
                }
            }
        }
    }

    // 手机用于铃声文件管理
    private var launcher: ActivityResultLauncher<Intent>? = null

    // 当前铃声id
    private var ringtoneId: Int? = null

    private val player: MediaPlayer by lazy {
        MediaPlayer().apply {
            //设置播放流的类型
            setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt returns 0 when the arguments lack this key, so ringtoneId is null only when there
        // are no arguments at all.
        ringtoneId = arguments?.getInt(KEY_RINGTONE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FacialDownloadSoundBinding.inflate(
            inflater,
            container,
            false
        )
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        player.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.ringtone_setting_title))
        binding.titleBar.ivRight.setImageResource(R.drawable.ic_add_mode)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.swipeRefreshLayout.setOnRefreshListener { fetchRingtoneList() }
        binding.btnSave.setOnClickListener { save() }
        binding.titleBar.ivRight.setOnClickListener { openFileManage() }
        fetchRingtoneList()
    }

    override fun initListeners() {
        // 注册选择铃声文件的结果回调
        launcher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    //获取文件、名称和大小
                    val from = k0_2.d(result.data?.data)
                    val path = from.absolutePath
                    // A value above 120 * 1024 = 122880 stops here with a toast, and nothing is
                    // navigated.
                    if (i_2.n(from) > 120 * 1024) {
                        val tips = getString(R.string.replace_ringtone_tips2)
                        toast(tips)
                        return@registerForActivityResult
                    } else {
                        parentFragmentManager.commit {
                            setCustomAnimations(
                                BaseR.anim.slide_right_in,
                                BaseR.anim.slide_fragment_left_out,
                                BaseR.anim.slide_fragment_left_in,
                                BaseR.anim.slide_right_out
                            )
                            // The edit screen gets the device serial under KEY_ID and the picked
                            // file's absolute path under "file_path".
                            replace(
                                R.id.content_frame,
                                EditRingNameFragment::class.java,
                                bundleOf(
                                    KEY_ID to getDevice()?.sn,
                                    "file_path" to path,
                                ),
                                EditRingNameFragment::class.java.simpleName
                            )
                            setReorderingAllowed(true)
                            addToBackStack(EditRingNameFragment::class.java.simpleName)
                        }
                    }
                }
            }
    }

    private fun getDevice(): Device? {
        return arguments?.getString(KEY_ID)?.let { id ->
            DeviceRepository.findDevice(id)
        }
    }

    private fun fetchRingtoneList() {
        // Without a device or its p2p, nothing is fetched and the refresh spinner never starts.
        val p2p = getDevice()?.p2p ?: return
        // The work runs on the io scheduler and results arrive on the main thread. The spinner is
        // reached through _binding? because the view may already be destroyed.
        p2p.fetchRingtoneInfo()
            .map { ringtone ->
                RingtoneB0110(
                    ringtone.index,
                    ringtone.volume,
                    ConditionJson.getBeanList(
                        ConditionJson.decode(ringtone.sound),
                        RingtoneInfoDesB0110::class.java
                    )
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .applyLifecycle(requireContext())
            .doOnSubscribe { _binding?.swipeRefreshLayout?.isRefreshing = true }
            .doFinally { _binding?.swipeRefreshLayout?.isRefreshing = false }
            .subscribe(
                { ringtone ->
                    viewModel.ringtoneInfoList = arrayListOf()
                    // The list is rebuilt on every fetch, so a refresh does not append duplicates.
                    // The view model holds the same objects, so it also sees the trimmed names.
                    adapter.setNewData(ringtone.ringtoneList.map {
                        viewModel.ringtoneInfoList?.add(it)
                        // Keeps the text before the first dot: "bell.ring.mp3" becomes "bell". A
                        // name with no dot stays whole.
                        it.name = it.name.split(".")[0]
                        // The row whose index equals ringtoneId starts out selected.
                        RingtoneItem(it, it.index == ringtoneId)
                    })
                },
                {
                    p_2.s(it)
                    // On failure the error dialog sends the user back to the parent fragment.
                    context?.showP2PErrorDialog {
                        toParentFragment()
                    }
                })
            .addTo(mDisposables)
    }

    @SuppressLint("IntentReset")
    private fun openFileManage() {
        // The negative button carries the "ok" label and opens the file picker; the positive
        // "cancel" button does nothing else.
        DialogHelper.showDialog(
            requireContext(),
            message = getString(R.string.replace_ringtone_tips1_b0110),
            negative = getString(R.string.dialog_action_ok),
            positive = getString(R.string.dialog_action_cancel),
            negativeSubscriber = {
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

    private fun playAudio(path: String) {
        // MediaPlayer accepts a new data source only after a reset to idle, so stop and reset must
        // come first.
        player.stop()
        player.reset()
        player.setDataSource(path)
        //监听音频片段准备完成的事件
        player.setOnPreparedListener {
            it.start()
        }
        //请求开始准备音频片段
        try {
            // Playback starts in the prepared listener, not here.
            player.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun save() {
        // With no ringtone chosen, the screen closes without sending anything.
        if (ringtoneId == null) {
            toParentFragment()
            return
        }
        val p2p = getDevice()?.p2p ?: return
        // ringtoneId was checked just above, but it is a mutable property, so it needs !!.
        p2p.setRingtone(ringtoneId!!)
            .observeOn(AndroidSchedulers.mainThread())
            .applyLifecycle(requireContext())
            .withLoading()
            .subscribe(
                {
                    toParentFragment()
                },
                {
                    showError(context, it)
                })
            .addTo(mDisposables)
    }

    companion object {

        const val KEY_ID: String = "device_id"
        const val KEY_RINGTONE = "ringtone_id"
    }
}
