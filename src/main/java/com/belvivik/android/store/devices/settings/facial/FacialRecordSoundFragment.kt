/*
 * Records up to 30 seconds of microphone audio into a WAV file, lets the user play it back or
 * record again, and uploads it either as the sentry sound or as the sound of the current face
 * profile through the activity-scoped view model. One LiveData RecordState drives the main button
 * through Idle → Recording → Replay ⇄ Replaying, and its observer switches icons, hint text,
 * button enabling and whether the waveform or the progress bar is shown. setupRecorder must run
 * before startRecord, because stopping a recording drops the recorder; loadDatas and recordAgain
 * do this. Recording seconds come from a one-second timer, while playback progress is stepped
 * every 30 ms by a coroutine instead of being read from the player.
 */
package com.belvivik.android.store.devices.settings.facial

import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.ui.binding.AddReplyBinding
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.account.TickCountDownTimer
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.UtilFile
import com.belvivik.android.store.util.formatDuration
import com.belvivik.android.store.util.showErrorToast
import java.io.File
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import omrecorder.AudioRecordConfig
import omrecorder.OmRecorder
import omrecorder.PullTransport
import omrecorder.PullableSource
import omrecorder.Recorder

/**
 * sentryMode chooses the upload target; when the framework recreates the fragment without
 * arguments the default false is used, so onCreate restores the value stored by
 * onSaveInstanceState.
 */
class FacialRecordSoundFragment(var sentryMode: Boolean = false) : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let { sentryMode = it.getBoolean("sentryMode", sentryMode) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("sentryMode", sentryMode)
    }


    private var binding: AddReplyBinding? = null
    private var countTime: CountDownTimer? = null
    private var isPlaying = false
    private var player: MediaPlayer? = null
    private var recordTimerCoroutine: Job? = null
    private var recorder: Recorder? = null
    private val viewModel: FacialRecViewModel by activityViewModels()
    /**
     * -1 marks that no timer callback has arrived yet; the first callback only moves it to 0.
     */
    private var recordTimeLength = -1

    // 当前录音状态
    private val currentRecordState = MutableLiveData<RecordState>(RecordState.Idle)

    /**
     * Keep-running flag for the playback progress loop; stopPlaying and reaching the end of the
     * bar both clear it.
     */
    private var recordTimer = true

    enum class RecordState { Idle, Recording, Replay, Replaying, Down }

    /**
     * Every caller here passes true, so record_temp.wav is the file that is recorded, played and
     * uploaded.
     */
    private fun getRecordFilePath(pcmType: Boolean): String {

        val fileName = if (pcmType) {
            "record_temp.wav"
        } else {
            "record_temp_st.wav"
        }
        return UtilFile.getFileDir(dirName = "faceRecordSound") + "/" + fileName
    }

    /**
     * Stops playback, builds a fresh recorder (setupRecorder stops any old one) and returns to
     * Idle, whose observer resets the time labels.
     */
    private fun recordAgain() {
        binding?.root?.post {
            binding?.audioRecordView?.recreate()
        }
        stopPlaying()
        recordTimeLength = -1
        setupRecorder()
        updateCurrentRecordState(RecordState.Idle)
    }


    private fun recordCount(start: Boolean) {
        if (start) {
            recordTimeLength = -1
            countTime?.cancel()
            countTime = null
            // The timer lasts 31 seconds with 1-second steps; after the first callback sets 0, the
            // later ones add one second each, so the 31st callback reaches 30, shows 30000 ms
            // formatted, and ends the recording.
            val countTimeing = TickCountDownTimer(31 * 1000L, 1000L) {
                if (recordTimeLength == -1) {
                    recordTimeLength = 0
                } else {
                    recordTimeLength += 1
                    binding?.root?.post {
                        if (recordTimeLength <= 30) {
                            binding?.progressLeft?.text =
                                (recordTimeLength * 1000).toString().formatDuration()
                        }
                        // The state changes to Replay before stopRecord, which also cancels this
                        // timer.
                        if (recordTimeLength >= 30) {
                            // 更新 UI（录音时长 / 状态）
                            updateCurrentRecordState(RecordState.Replay)
                            stopRecord()
                        }
                    }
                }
            }
            countTime = countTimeing
            countTime?.start()
        } else {
            countTime?.cancel()
        }
    }

    private fun recordTimer() {
        try {
            recordTimer = false
            recordTimerCoroutine?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Without a player the length falls back to 100.
        val totalTime = player?.duration ?: 100
        // Integer division gives the step added every 30 ms so the bar fills in about the clip's
        // length; for 9000 ms, 9000 / 300 = 30 per 30 ms.
        val total = totalTime / (totalTime / 30)
        binding?.progress?.max = totalTime
        binding?.progress?.progress = 0
        val currentText =
            binding?.progress?.max.toString().formatDuration()
        binding?.progressRight?.text = currentText
        LogUtils.iTag(
            "AddReplyFragment", "------progress $currentText || ${player?.duration} || $total"
        )
        // The loop runs on the main thread and is tied to the fragment lifecycle, so it stops when
        // the fragment is destroyed.
        recordTimerCoroutine = lifecycleScope.launch(Dispatchers.Main) {
            // 每隔 30ms 更新一次播放进度
            recordTimer = true
            if(!recordTimer){
                return@launch
            }
            delay(30)
            while (true) {
                var currentPosition = 0
                // The bar is advanced inside a posted runnable, so the flag it clears is only seen
                // by the break check on a later pass.
                binding?.root?.post {
                    binding?.progress?.apply {
                        progress = progress + total
                        currentPosition = progress
                    }
                    // At the end the player is not released; isPlaying stays true, so the next
                    // startPlaying releases it first.
                    if (currentPosition >= totalTime) { //播放结束
                        recordTimer = false
                        binding?.root?.post {
                            updateCurrentRecordState(RecordState.Replay)
                        }
                    }
                }
                if(!recordTimer){
                    break
                }
                delay(30)
            }


        }
    }

    /**
     * 录音过程中实时读取音频百分比
     */
    private fun setupRecorder() {
        // Stops and drops any earlier recorder before a new one replaces it.
        stopRecord()
        val file = File(getRecordFilePath(true))
        // Each pulled chunk's peak amplitude is turned into a level for the waveform view, posted
        // to the UI thread because the listener runs off it.
        recorder = OmRecorder.wav(
            PullTransport.Default(
                mic(),
                PullTransport.OnAudioChunkPulledListener { buffer ->
                    val currentPercentage = amplitudeToLevel(buffer.maxAmplitude()).toInt()
                    binding?.root?.post {
                        binding?.audioRecordView?.update(currentPercentage)
                    }
                    amplitudeToLevel(buffer.maxAmplitude())
                    LogUtils.iTag(
                        "AddReplyFragment", "-------audio " + currentPercentage
                    )
                }), file
        )
    }

    private fun showRecordAgain() {
        getContext()?.let {
            // Confirms before discarding the take; only the positive action calls recordAgain.
            DialogUtils.createDialog(
                it,
                getString(StringResources.dialog_add_replay_show_record_again_title),
                getString(StringResources.dialog_add_replay_show_record_again_message),
                negativeAction = {

                },
                positiveAction = { _ ->
                    recordAgain()
                },
                positiveActionText = getString(StringResources.dialog_action_ok),
                negativeActionText = getString(StringResources.dialog_action_no),
            )
        }

    }

    private fun startPlaying() {
        // Releases a player left from an earlier playback, including one that reached the end.
        if (isPlaying) {
            stopPlaying()
        }
        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setDataSource(getRecordFilePath(true))
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: Exception) {
        }
        player = mediaPlayer
        // The progress setup runs 100 ms after start and reads the player's duration for the bar's
        // maximum.
        binding?.root?.postDelayed({
            recordTimer()
        }, 100)
        isPlaying = true
        updateCurrentRecordState(RecordState.Replaying)
    }

    private fun startRecord() {

        recordCount(true)
        // After stopRecord the recorder is null until setupRecorder runs again, so this call then
        // does nothing.
        recorder?.startRecording()
    }

    private fun stopPlaying() {
        player?.release()
        player = null
        isPlaying = false
        recordTimer = false
    }

    private fun stopRecord() {
        try {
            recordCount(false)
            // The recorder is dropped after stopping, so a new recording needs setupRecorder
            // first.
            recorder?.stopRecording()
            recorder = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun amplitudeToLevel(amplitude: Double, addValue: Int = 5): Double {
        // Exponential scale of the amplitude times 0.6 times addValue; amplitude 20 gives 10^1 ×
        // 0.6 × 5 = 30, amplitude 0 gives 3.
        return (10.0.pow(amplitude * 0.05) * 0.6 * addValue)
    }

    /**
     * 更新当前录音状态（去重 setValue，降低无效刷新）
     */
    private fun updateCurrentRecordState(newState: RecordState) {
        // Skipping equal states keeps the observer from redrawing for repeated calls.
        if (currentRecordState.value != newState) {
            currentRecordState.value = newState
        }
    }

    private fun uploadAudio() {
        val filePath = getRecordFilePath(true)

        // Every path through both callbacks calls hideLoading.
        showLoading()
        if (sentryMode) {
            viewModel.setSentrySound(
                filePath,
                onSuccess = {
                    val facialData = viewModel.allFacialData
                    facialData?.apply {
                        // On success the cached data is marked as having a sentry sound and the
                        // .ogg file at the sentry path is deleted before leaving.
                        has_sentry_sound = 1
                    }
                    val file = UtilFile.getFileDir(dirName = "sentrySound") + "/sentryMode.ogg"
                    FileUtils.delete(file)
                    navBack()
                    hideLoading()
                },
                onError = {
                    hideLoading()
                    if (it is Exception && it.message == "too large") {
                        // A "too large" error gets a dialog instead of the generic error toast.
                        showDialogMessage(getString(StringResources.facial_recognition_tips12))
                        return@setSentrySound
                    }
                    getContext()?.let { context ->
                        showErrorToast(context, it)
                    }
                },
            )
        } else {
            // Without a loaded face profile an empty id is sent.
            val faceAdId = viewModel.faceProfile?.id ?: ""

            viewModel.setFaceSound(
                faceAdId, filePath, onSuccess = {
                    val faceProfile = viewModel.faceProfile
                    faceProfile?.apply {
                        // The profile is marked as having a sound and the .ogg file named after
                        // its id is deleted.
                        sound = 1
                    }
                    val file =
                        UtilFile.getFileDir(dirName = "faceSound") + "/" + viewModel.faceProfile?.id + ".ogg"
                    FileUtils.delete(file)
                    navBack()
                    hideLoading()
                }, onError = {
                    hideLoading()
                    if (it is Exception && it.message == "too large") {
                        showDialogMessage(getString(StringResources.facial_recognition_tips12))
                        return@setFaceSound
                    }
                    getContext()?.let { context ->
                        showErrorToast(context, it)
                    }
                })
        }
    }

    override fun initViews() {

        setTitle(getString(StringResources.facial_recognition_record))
    }

    override fun initListeners() {
        binding?.iconAction?.setOnClickListener {
            // Each press moves one step in the state cycle: start recording, stop into Replay,
            // play, or stop playing.
            when (currentRecordState.value) {
                RecordState.Idle -> {
                    updateCurrentRecordState(RecordState.Recording)
                    startRecord()
                }

                RecordState.Recording -> {
                    updateCurrentRecordState(RecordState.Replay)
                    stopRecord()
                }

                RecordState.Replay -> {
                    startPlaying()

                }

                RecordState.Replaying -> {

                    // State changes before stopPlaying clears the loop flag, so the button shows
                    // replay again.
                    updateCurrentRecordState(RecordState.Replay)
                    stopPlaying()
                }

                else -> Unit
            }
        }

        // 重新录制（位于 binding）
        binding?.iconLeft?.setOnClickListener {

            // Re-record asks first; the observer disables this button in Idle.
            showRecordAgain()
        }

        // 上传（位于 binding）
        binding?.iconRight?.setOnClickListener {
            // The observer enables upload only in Replay and Replaying, when a finished take
            // exists.
            uploadAudio()
        }

    }

    override fun loadDatas() {
        // 初始化录音器
        setupRecorder()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val binding = AddReplyBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        // Every view access uses safe calls, so runnables posted after this do nothing.
        binding = null
        super.onDestroyView()
    }

    /**
     * Microphone source used by setupRecorder for each new recorder.
     */
    private fun mic(): PullableSource = PullableSource.Default(
        AudioRecordConfig.Default(1, 2, 16, 8000)
    )

    /**
     * 监听 [currentRecordState]，驱动 UI（按钮图标 / 提示文案 / 动画布局切换）。
     */
    override fun initDataObserves() {
        // Observes with the view's lifecycle, so updates stop once the view is destroyed.
        currentRecordState.observe(viewLifecycleOwner) { state ->
            LogUtils.iTag("AddReplyFragment", "------state $state")
            when (state) {
                RecordState.Idle -> {
                    binding?.iconAction?.setImageResource(DrawableIds.svg_ic_add_reply_idle)
                    binding?.subTitle?.text = getString(StringResources.add_a_reply_press_to_record)
                    binding?.progressLeft?.text = "00:00"
                }

                RecordState.Recording -> {
                    binding?.iconAction?.setImageResource(DrawableIds.svg_ic_add_reply_pause)
                    binding?.subTitle?.text = getString(StringResources.add_a_reply_press_to_end)
                }

                RecordState.Replay -> {
                    binding?.iconAction?.setImageResource(DrawableIds.svg_ic_add_reply_replay)
                    binding?.subTitle?.text = getString(StringResources.add_a_reply_press_to_play)
                }

                RecordState.Replaying -> {
                    binding?.iconAction?.setImageResource(DrawableIds.svg_ic_add_reply_pause)
                    binding?.subTitle?.text = getString(StringResources.add_a_reply_press_to_pause)
                }

                else -> Unit
            }

            // Re-recording is offered only after something was recorded.
            if (state == RecordState.Idle) {
                binding?.iconLeft?.isEnabled = false
                binding?.iconLeft?.alpha = 0.6f
            } else {
                binding?.iconLeft?.isEnabled = true
                binding?.iconLeft?.alpha = 1.0f
            }

            if (state == RecordState.Replay || state == RecordState.Replaying) {
                binding?.iconRight?.isEnabled = true
                binding?.iconRight?.alpha = 1.0f
            } else {
                binding?.iconRight?.isEnabled = false
                binding?.iconRight?.alpha = 0.6f
            }

            // Playback states show the progress bar; Idle and Recording show the live waveform and
            // reset the right time label.
            if (state == RecordState.Replay || state == RecordState.Replaying) {
                binding?.progressGroup?.visibility = View.VISIBLE
                binding?.audioRecordView?.visibility = View.INVISIBLE
                binding?.progressLeft?.visibility = View.INVISIBLE
            } else {
                binding?.audioRecordView?.visibility = View.VISIBLE
                binding?.progressGroup?.visibility = View.INVISIBLE
                binding?.progressRight?.text = "00:00"
                binding?.progressLeft?.visibility = View.VISIBLE
            }
        }
    }


}
