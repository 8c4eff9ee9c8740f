/*
 * Runs a three-step screen for recording a short voice reply, optionally changing its tone, then
 * naming and uploading it. The record button drives the RecordState LiveData, and a single
 * observer turns each state into button icons, tips and visibility. A recording goes to a fixed
 * temp file; choosing a non-original tone writes a second, processed file, and playback and upload
 * pick between the two files by the checked tone. Step views slide forward on button clicks and
 * back on onBackPressed, with currentStep tracking which step is showing. Music-stream volume is
 * raised on setup and restored in onDestroy.
 */
package com.belvivik.android.store.appmodule.submodule.account

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.appmodule.activity.BackPressHandler
import com.belvivik.android.store.base.BaseMVPFragment
import com.belvivik.android.wuuklib.util.UtilFile
import com.belvivik.android.wuuklib.util.setTextChangeListener
import com.belvivik.android.wuuklib.util.slideLeft
import com.belvivik.android.wuuklib.util.slideRight
import com.belvivik.media.AudioFilter
import databinding.FragmentAddReplyBinding
import dialog.AppLogger
import dialog.DialogHelper
import dialog.FragmentNavigator2
import dialog.TimeFormatter
import res.DrawableRes
import res.StringRes
import java.io.File
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import xf.c_2
import xf.e_2
import xf.f_2
import xf.g_2
import xf.h_2

class AddReplyFragment : BaseMVPFragment<ReplyPresenter>(),
    ReplyView, BackPressHandler {

    private lateinit var adapter: AddReplyToneAdapter
    /**
     * Saved music-stream volume; -1 means nothing was saved yet, so the restore in
     * setAudioVolume(true) is skipped.
     */
    private var oldMusicVolume: Int = -1
    private var audioManager: AudioManager? = null

    /**
     * Seconds recorded so far. -1 means the countdown has not ticked yet; the first tick only
     * moves it to 0.
     */
    private var recordTimeLength = -1
    /**
     * Loop flag for the playback progress coroutine, which runs on Dispatchers.Default while the
     * main thread clears it, so writes must be visible across threads.
     */
    @Volatile
    private var recordTimer = true
    private var recordTimerCoroutine: Job? = null

    private var recorder: h_2? = null
    private var player: MediaPlayer? = null
    private var isPlaying = false
    private var countTime: CountDownTimer? = null

    private var _binding: FragmentAddReplyBinding? = null
    /**
     * Throws if read before onCreateView sets _binding.
     */
    private val binding get() = _binding!!

    private lateinit var recyclerView: RecyclerView
    private var currentStep = AddReplyStep.Step1

    /**
     * Starts at Idle so the observer in setupListener draws the idle UI as soon as it is attached.
     */
    private val currentRecordState = MutableLiveData<RecordState>().apply { value = RecordState.Idle }

    companion object {
        const val TAG = "AddReplyFragment"
        fun newInstance(): AddReplyFragment {
            return AddReplyFragment()
        }
    }

    enum class AddReplyStep {
        Step1,
        Step2,
        Step3,
    }

    enum class RecordState {
        Idle,       //未开始录制
        Recording,  //已开始录制，未暂停
        Replay,     //已录制，已暂停
        Replaying,  //回放录制
        Down
    }

    override fun initPresenter(): ReplyPresenter = AddReplyPresenter(this)

    override fun initViews() {
        setTitle(getString(StringRes.add_a_reply_title))
    }

    /**
     * Returns the lateinit adapter, so it throws if called before setupRecyclerView has run.
     */
    override fun getAdapter(): AddReplyToneAdapter {
        return adapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before the setup calls below, since each of them reads views from
        // it.
        _binding = FragmentAddReplyBinding.inflate(inflater, container, false)
        setupView()
        setupListener()
        setupRecorder()
        presenter.onStart()
        return binding.root
    }

    /**
     * Returns true when it stepped back itself, moving Step3 to Step2 or Step2 to Step1. On Step1
     * it returns false so the caller handles the back press.
     */
    override fun onBackPressed(): Boolean {
        when (currentStep) {
            AddReplyStep.Step2 -> {
                backSlidToStep(binding.step2, binding.step1)
                currentStep = AddReplyStep.Step1
                return true
            }
            AddReplyStep.Step3 -> {
                backSlidToStep(binding.step3, binding.step2)
                currentStep = AddReplyStep.Step2
                return true
            }
            else -> {}
        }
        return false
    }

    /**
     * Stops playback (which also ends the progress loop), restores the saved music volume and
     * cancels the record countdown. Exceptions from the recorder or timer are swallowed so
     * teardown still runs.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopPlaying()
        setAudioVolume(true)
        recordTimer = false
        try {
            recorder?.a()
            countTime?.cancel()
        } catch (e: Exception) {
        }
        binding.waveView.reset()
    }

    /**
     * Does nothing if no tone is checked or either path is blank. For position 0 (Original) it
     * calls back true synchronously, meaning play the raw recording. For other positions it
     * filters the raw file into the second file off the main thread and calls back false on Main.
     * On failure it deletes the partial output and never calls back.
     */
    private fun processTone(onTaskCompleted: (Boolean) -> Unit) {
        adapter.data.firstOrNull { it.checked }?.let {
            val position = adapter.data.indexOf(it)
            if (position == 0) {
                onTaskCompleted.invoke(true)
                return
            }
            val inputFile = getRecordFilePath()
            val outputFile = getRecordFilePath(false)
            if (inputFile.isNotBlank() && outputFile.isNotBlank()) {
                activity?.lifecycleScope?.launch(Dispatchers.Default) {
                    try {
                        // The adapter position (1 to 3 for the non-original tones) selects the
                        // effect.
                        val effect = AudioFilter.Effect.from(position)
                        AudioFilter.process(inputFile, outputFile, effect)
                    } catch (e: Exception) {
                        AppLogger.d(TAG, "------tone error $e")
                        File(outputFile).delete()
                        return@launch
                    }
                    withContext(Dispatchers.Main) {
                        onTaskCompleted.invoke(false)
                    }
                }
            }
        }
    }

    /**
     * true gives the raw recording record_temp.wav; false gives the tone-processed
     * record_temp_st.wav. Both sit in the "reply" directory, so each new recording or processing
     * overwrites the last.
     */
    override fun getRecordFilePath(isInputFile: Boolean): String {
        val fileName = if (isInputFile) "record_temp.wav" else "record_temp_st.wav"
        return "${UtilFile.getFilePath(dirName = "reply")}/${fileName}"
    }

    /**
     * true plays the raw recording, false plays the processed file. If preparing fails, the player
     * is released and the non-local return leaves isPlaying false and skips the state change. Only
     * raw playback starts the progress bar and moves to Replaying; tone previews leave the record
     * state alone.
     */
    fun startPlaying(isToneProcessOriginal: Boolean) {
        if (isPlaying) stopPlaying()
        player = MediaPlayer().apply {
            try {
                setDataSource(getRecordFilePath(isToneProcessOriginal))
                prepare()
                start()
            } catch (e: Exception) {
                AppLogger.d(TAG, "------play error $e")
                release()
                return
            }
        }
        isPlaying = true
        if (isToneProcessOriginal) {
            // Delayed so the player's duration can be read after start before the progress timer
            // sizes the bar.
            binding.root.postDelayed({
                recordTimer()
            }, 100)
            updateCurrentRecordState(RecordState.Replaying)
        }
    }

    /**
     * Clearing recordTimer also ends the progress coroutine's loop on its next check.
     */
    private fun stopPlaying() {
        player?.release()
        player = null
        isPlaying = false
        recordTimer = false
    }

    /**
     * The shown view slides in and the hidden one slides out, both to the right; forwardSlidToStep
     * mirrors this to the left.
     */
    private fun backSlidToStep(toShowView: View, toHideView: View) {
        slideRight(toShowView, true)
        slideRight(toHideView, false)
    }

    private fun forwardSlidToStep(toShowView: View, toHideView: View) {
        slideLeft(toShowView, true)
        slideLeft(toHideView, false)
    }

    /**
     * The order matters: index 0 must be Original, because processTone, attemptUploadVoice and
     * recordAgain treat position 0 as the untouched recording.
     */
    private fun getToneDataList(): List<ToneItem> {
        return mutableListOf(
            ToneItem("Original", 1, true),
            ToneItem("Male", 2, false),
            ToneItem("Female", 3, false),
            ToneItem("Neutral", 4, false),
        )
    }

    /**
     * Without isReset, it saves the current music volume and raises it to 80% of the maximum when
     * it is lower. For example, a max of 15 gives 15*8/10 = 12, so a volume of 10 becomes 12 and
     * 13 is left alone. With isReset, it puts back the saved value.
     */
    private fun setAudioVolume(isReset: Boolean = false) {
        try {
            if (!isReset) {
                oldMusicVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
                AppLogger.d(
                    TAG,
                    "----audio ${audioManager?.isVolumeFixed} " +
                        " || ${audioManager?.getStreamVolume(AudioManager.STREAM_SYSTEM)} || ")
                AppLogger.d(
                    TAG,
                    "----audio ${audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)} " +
                        " || ${audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)} || ")
                val maxVolume = (audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0)
                    .times(8).div(10)
                if (maxVolume > oldMusicVolume) {
                    audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0)
                }
            } else {
                if (oldMusicVolume >= 0) {
                    audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, oldMusicVolume, 0)
                }
            }

            AppLogger.d(
                TAG, "----audio ${audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)} " +
                    " || ${audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)} "
            )
        } catch (e: Exception) {
            AppLogger.d(TAG, "------audio error $e")
        }
    }

    @Synchronized
    private fun setupRecorder() {
        // Releases any previous recorder and cancels the countdown first, so only one recorder
        // writes the temp file.
        stopRecord()

        val file = File(getRecordFilePath())
        // Each level sample from the recorder is converted by rePow to an int and posted to the UI
        // thread for the wave view.
        recorder = e_2.a(f_2.b_2(mic()) { value ->
            val inte = rePow(value.d()).toInt()

            binding.root.post {
                binding.waveView.updateVolume(inte)
            }

            rePow(value.d())
            AppLogger.d(TAG, "-------audio $inte")
        }, file)
    }

    private fun mic(): g_2 { // 8k采样率/16bit/单声道
        return g_2.a_2(c_2.a_2(1, 2, 16, 8000))
    }

    // Converts a level in dB to a linear amplitude, scaled for the wave view
    private fun rePow(inputValue: Double, uiValue: Int = 5): Double {
        // For example, 0 dB gives 10^0 * 0.6 * 5 = 3.0, and 20 dB gives 10^1 * 3 = 30.0.
        return 10.0.pow(inputValue * 0.05) * 0.6 * uiValue
    }

    @Synchronized
    private fun updateCurrentRecordState(state: RecordState) {
        // Skips equal values so observers do not redraw for a repeated state.
        if (currentRecordState.value != state) {
            currentRecordState.value = state
        }
    }

    private fun validationInput(): Boolean {
        if (binding.nameVoice.text.toString().isBlank()) {
            ToastUtils.t(getString(StringRes.add_a_reply_tips))
            binding.nameVoice.requestFocus()
            return false
        }
        return true
    }

    /**
     * Uploads the raw file when Original is checked and the processed file otherwise. Nothing is
     * sent if the name is blank or no tone is checked.
     */
    private fun attemptUploadVoice() {
        if (validationInput()) {
            adapter.data.firstOrNull { it.checked }?.let {
                val position = adapter.data.indexOf(it)
                val isOriginalTone = position == 0
                val desc = binding.nameVoice.text.toString()
                val path = getRecordFilePath(isOriginalTone)

                presenter.uploadReply(desc, path)
            }
        }
    }

    override fun setupListener() {
        // State machine: Idle starts recording, Recording stops it into Replay, Replay plays the
        // raw file (startPlaying sets Replaying), and Replaying stops back to Replay. Other states
        // are ignored.
        binding.recordButton.setOnClickListener {
            when (currentRecordState.value) {
                RecordState.Idle -> {
                    updateCurrentRecordState(RecordState.Recording)
                    startRecord()
                }
                RecordState.Recording -> {
                    updateCurrentRecordState(RecordState.Replay)
                    // stopRecord nulls the recorder, so recording again needs recordAgain, which
                    // rebuilds it through setupRecorder.
                    stopRecord()
                }
                RecordState.Replay -> {
                    startPlaying(true)
                }
                RecordState.Replaying -> {
                    updateCurrentRecordState(RecordState.Replay)
                    stopPlaying()
                }
                else -> {}
            }
        }
        binding.recordAgainButton.setOnClickListener {
            showRecordAgain()
        }
        binding.nextButton.setOnClickListener {
            stopPlaying()
            forwardSlidToStep(binding.step1, binding.step2)
            currentStep = AddReplyStep.Step2
        }
        binding.recordAgainText.setOnClickListener {
            showRecordAgain()
        }
        binding.nextText.setOnClickListener {
            stopPlaying()
            forwardSlidToStep(binding.step1, binding.step2)
            currentStep = AddReplyStep.Step2
        }
        binding.toneNextButton.setOnClickListener {
            forwardSlidToStep(binding.step2, binding.step3)
            currentStep = AddReplyStep.Step3
            // The callback is empty here, so the file is processed without a preview playing.
            processTone {}
        }
        binding.uploadButton.setOnClickListener {
            attemptUploadVoice()
        }
        binding.nameVoice.setTextChangeListener {
            // Shows how many of 50 characters remain; for example, 12 typed characters gives 38.
            binding.nameRemaining.text = getNameRemaining(50 - it.length)
        }
        binding.nameVoice.setOnEditorActionListener { _, _, _ ->
            attemptUploadVoice()
            true
        }

        currentRecordState.observe(viewLifecycleOwner) {
            AppLogger.d(TAG, "------state $it")
            when (it) {
                RecordState.Idle -> {
                    binding.recordButton.setImageResource(DrawableRes.svg_ic_add_reply_idle)
                    binding.recordTips.text = getString(StringRes.add_a_reply_press_to_record)
                    binding.recordTime.text = "00:00"
                }
                RecordState.Recording -> {
                    binding.recordButton.setImageResource(DrawableRes.svg_ic_add_reply_pause)
                    binding.recordTips.text = getString(StringRes.add_a_reply_press_to_end)
                }
                RecordState.Replay -> {
                    binding.recordButton.setImageResource(DrawableRes.svg_ic_add_reply_replay)
                    binding.recordTips.text = getString(StringRes.add_a_reply_press_to_play)
                }
                RecordState.Replaying -> {
                    binding.recordButton.setImageResource(DrawableRes.svg_ic_add_reply_pause)
                    binding.recordTips.text = getString(StringRes.add_a_reply_press_to_pause)
                }
                else -> {}
            }

            // Record-again is only disabled while nothing has been recorded.
            if (it == RecordState.Idle) {
                binding.recordAgainButton.isEnabled = false
                binding.recordAgainButton.alpha = 0.6f
            } else {
                binding.recordAgainButton.isEnabled = true
                binding.recordAgainButton.alpha = 1.0f
            }

            // Next and the replay layout are only offered once a recording exists; otherwise the
            // live wave and timer show and the replay duration is cleared.
            if (it == RecordState.Replay || it == RecordState.Replaying) {
                binding.nextButton.isEnabled = true
                binding.nextButton.alpha = 1.0f
                binding.replayLayout.visibility = View.VISIBLE
                binding.waveView.visibility = View.INVISIBLE
                binding.recordTime.visibility = View.INVISIBLE
            } else {
                binding.nextButton.isEnabled = false
                binding.nextButton.alpha = 0.6f
                binding.waveView.visibility = View.VISIBLE
                binding.replayLayout.visibility = View.INVISIBLE
                binding.replayDuration.text = "00:00"
                binding.recordTime.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The application context is used for AudioManager, so the service is not tied to this
     * fragment's context.
     */
    override fun setupView() {
        context?.let {
            audioManager = it.applicationContext
                .getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
        setAudioVolume()

        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        recyclerView = binding.recyclerView
        recyclerView.setHasFixedSize(true)
        val layoutManager = GridLayoutManager(context, 2)
        recyclerView.layoutManager = layoutManager

        adapter = AddReplyToneAdapter()
        recyclerView.adapter = adapter
        // A tap checks the tone, then processes it; the callback plays the raw file for Original
        // or the processed file otherwise.
        adapter.setOnItemClickListener { _, _, position ->
            AppLogger.d(TAG, "------tone adapter position $position")
            changeToneCheck(position)
            processTone {
                startPlaying(it)
            }
        }
        adapter.setNewData(getToneDataList())
    }

    /**
     * Returns early if the tapped position is already checked. Otherwise it unchecks and refreshes
     * every checked row before checking the new one, so exactly one row ends up checked.
     */
    private fun changeToneCheck(position: Int) {
        val checkedItems = adapter.data.filter { it.checked }
        checkedItems.forEach {
            if (adapter.data.indexOf(it) == position) {
                return
            }
        }
        checkedItems.forEach {
            it.checked = false
            val lastPosition = adapter.data.indexOf(it)
            adapter.notifyItemChanged(lastPosition)
        }
        adapter.data[position].checked = true
        adapter.notifyItemChanged(position)
    }

    /**
     * Cancels any earlier progress coroutine before starting a new one, so only one loop advances
     * the bar.
     */
    private fun recordTimer() {
        //using coroutine
        try {
            recordTimer = false
            recordTimerCoroutine?.cancel()
        } catch (e: Exception) { e.printStackTrace() }

        //update progress
        val duration = player?.duration ?: 100
        // Step per 30 ms tick, sized so the bar fills in about the clip's length. For example,
        // 3000 ms gives 3000/(3000/30) = 30 per tick over 100 ticks; 20 ms gives 20/max(0,1) = 20,
        // filling in one tick.
        val progress = duration / (duration / 30).coerceAtLeast(1)
        binding.replayProgress.max = duration
        binding.replayProgress.progress = 0

        //show duration
        val durationText = TimeFormatter.format("${binding.replayProgress.max}")
        binding.replayDuration.text = durationText
        AppLogger.d(TAG, "------progress $durationText || ${player?.duration} || $progress")

        // Runs off the main thread but only touches views through post, and when the bar reaches
        // duration it clears the flag and returns to Replay.
        recordTimerCoroutine = lifecycleScope.launch(Dispatchers.Default) {
            recordTimer = true

            while (recordTimer) {
                delay(30)
                binding.root.post {
                    binding.replayProgress.progress = binding.replayProgress.progress.plus(progress)
                    if (binding.replayProgress.progress >= duration) {
                        recordTimer = false
                        binding.root.post {
                            updateCurrentRecordState(RecordState.Replay)
                        }
                    }
                }
            }
        }
    }

    private fun showRecordAgain() {
        context?.let { context ->
            DialogHelper.show(context = context,
                titleText = getString(StringRes.dialog_add_replay_show_record_again_title),
                messageText = getString(StringRes.dialog_add_replay_show_record_again_message),
                positiveText = getString(StringRes.dialog_action_ok),
                negativeText = getString(StringRes.dialog_action_no),
                onPositiveAction = {
                    recordAgain()
                }, onNegativeAction = {
                })
        }
    }

    /**
     * Resets everything for a new take: clears the wave, stops playback, selects Original, builds
     * a fresh recorder over the same temp file and returns to Idle.
     */
    private fun recordAgain() {
        binding.root.post { binding.waveView.reset() }
        stopPlaying()
        recordTimeLength = -1
        changeToneCheck(0)
        setupRecorder()
        updateCurrentRecordState(RecordState.Idle)
    }

    /**
     * The countdown starts before the recorder's b() call, so the time limit covers the whole
     * take.
     */
    private fun startRecord() {
        recordCount(true)
        recorder?.b()
    }

    private fun stopRecord() {
        try {
            recordCount(false)
            recorder?.a()
            recorder = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called with true, it starts a 31-second, one-per-second countdown whose first tick only sets
     * recordTimeLength from -1 to 0. Each later tick adds 1 and shows the elapsed time. On the
     * tick that reaches 30, it moves to Replay and stops recording, which caps a take at 30
     * seconds. Called with false, it only cancels the countdown.
     */
    private fun recordCount(isStart: Boolean) {
        if (isStart) {
            recordTimeLength = -1
            countTime?.cancel()
            countTime = null
            countTime =
                TickCountDownTimer(31 * 1000L, 1000L) {
                    if (recordTimeLength == -1) {
                        recordTimeLength = 0
                    } else {
                        recordTimeLength += 1
                        binding.root.post {
                            if (recordTimeLength <= 30) binding.recordTime.text = TimeFormatter.format("${(recordTimeLength * 1000)}")
                            if (recordTimeLength >= 30) {
                                updateCurrentRecordState(RecordState.Replay)
                                stopRecord()
                            }
                        }
                    }
                }
            countTime?.start()
        } else {
            countTime?.cancel()
        }
    }

    private fun getNameRemaining(max: Int): String {
        // The format string receives the remaining character count computed in the name listener.
        return String.format(getString(StringRes.doorbell_step_6_3_50), max)
    }

    override fun gotoQuickReply() {
        FragmentNavigator2.toQuickReply(this)
    }
}
