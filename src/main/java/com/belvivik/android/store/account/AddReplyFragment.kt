/*
 * Records a voice reply from the microphone into a WAV file, lets the user replay it, apply a tone
 * filter to a copy, name it and upload it. A MutableLiveData state (Idle, Recording, Replay,
 * Replaying) is changed by the action button, and one observer redraws the controls from it. The
 * tone filter runs off the main thread under a mutex and writes the filtered copy, which is what
 * gets uploaded. After a successful upload, the file is cached under the returned uuid, the
 * quick-reply list is reloaded and the screen closes. The recorder is nulled on each stop, so
 * recording again needs setupRecorder to run again.
 */
package com.belvivik.android.store.account

import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BackPressHandler
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.FaceUploadResult
import com.belvivik.android.store.network.http.service.SettingService
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.UtilFile
import com.belvivik.android.store.util.formatDuration
import com.belvivik.media.AudioFilter
import app.ui.binding.AddReplyBinding
import java.io.File
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import omrecorder.AudioRecordConfig
import omrecorder.OmRecorder
import omrecorder.PullTransport
import omrecorder.PullableSource
import omrecorder.Recorder

/**
 * BackPressHandler lets the naming panel, step 3, go back to the recording panel, step 1, instead
 * of closing the screen.
 */
class AddReplyFragment : BaseFragment(), BackPressHandler {

  /**
   * Step when add reply.
   */
  private enum class AddReplyStep {
    /**
     * Step1 matches binding.step1, the recording panel, and Step3 matches binding.step3, the
     * naming panel.
     */
    Step1, Step2, Step3
  }

  private var _binding: AddReplyBinding? = null
  private val binding: AddReplyBinding
    get() = _binding!!

  /**
   * The tone index that runToneFilter passes to AudioFilter.Effect.from; ToneSelectedHandler sets
   * it.
   */
  private var type = 0
  private var currentStep: AddReplyStep = AddReplyStep.Step1

  /**
   * Replay means a finished recording is not playing; Replaying means it is playing.
   */
  private enum class RecordState { Idle, Recording, Replay, Replaying }

  private val currentRecordState = MutableLiveData(RecordState.Idle)
  private val viewModel: AddReplyViewModel by viewModels()
  private var recorder: Recorder? = null
  private var countTime: CountDownTimer? = null
  /**
   * Starts at -1 so that the first call of the tick lambda brings it to 0.
   */
  private var recordTimeLength = -1
  /**
   * Serializes filter runs so that two processTone launches never write the filtered file at the
   * same time.
   */
  private val toneMutex = Mutex()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    _binding = AddReplyBinding.inflate(inflater, container, false)
    return _binding?.root
  }

  override fun initViews() {
    setTitle(getString(StringResources.add_a_reply_title))
  }

  override fun initListeners() {
    // Idle -> Recording -> Replay <-> Replaying
    binding.iconAction.setOnClickListener {
      when (currentRecordState.value) {
        RecordState.Idle -> {
          updateCurrentRecordState(RecordState.Recording)
          startRecord()
        }
        RecordState.Recording -> {
          updateCurrentRecordState(RecordState.Replay)
          // stopRecord nulls the recorder, so only recordAgain, through setupRecorder, makes
          // recording possible again.
          stopRecord()
        }
        RecordState.Replay -> {
          // If the file cannot be prepared, startPlaying leaves player null, and the state stays
          // Replay.
          startPlaying(true)
          if (player == null) return@setOnClickListener
          updateCurrentRecordState(RecordState.Replaying)
          recordTimer()
        }
        else -> {
          updateCurrentRecordState(RecordState.Replay)
          stopPlaying()
        }
      }
    }
    binding.iconLeft.setOnClickListener { showRecordAgain() }
    binding.iconRight.setOnClickListener {
      // Playback is stopped and the state forced to Replay, so the replay timer loop ends before
      // the picker opens.
      stopPlaying()
      updateCurrentRecordState(RecordState.Replay)
      // The original tone is filtered first, so the upload finds a file when no other tone is tapped.
      processTone(NoopHandler)
      AddReplyTonePicker.show(childFragmentManager, ToneSelectedHandler())
    }
    binding.nameVoice.doAfterTextChanged {
      // Shows how many of 50 characters are left, e.g. a 12-character name shows 38.
      binding.nameRemaining.text = getString(StringResources.doorbell_step_6_3_50, 50 - it!!.length)
    }
    binding.nameNext.setOnClickListener { attemptUploadVoice() }
  }

  override fun initDataObserves() {
    currentRecordState.observe(viewLifecycleOwner) { state ->
      when (state) {
        RecordState.Idle -> {
          binding.iconAction.setImageResource(DrawableIds.svg_ic_add_reply_idle)
          binding.subTitle.text = getString(StringResources.add_a_reply_press_to_record)
          // A new recording starts its elapsed label from zero.
          binding.progressLeft.text = "00:00"
        }
        RecordState.Recording -> {
          binding.iconAction.setImageResource(DrawableIds.svg_ic_add_reply_pause)
          binding.subTitle.text = getString(StringResources.add_a_reply_press_to_end)
        }
        RecordState.Replay -> {
          binding.iconAction.setImageResource(DrawableIds.svg_ic_add_reply_replay)
          binding.subTitle.text = getString(StringResources.add_a_reply_press_to_play)
        }
        else -> {
          binding.iconAction.setImageResource(DrawableIds.svg_ic_add_reply_pause)
          binding.subTitle.text = getString(StringResources.add_a_reply_press_to_pause)
        }
      }
      // Recording again needs a recording; going on needs a finished one.
      val recorded = state == RecordState.Replay || state == RecordState.Replaying
      binding.iconLeft.isEnabled = state != RecordState.Idle
      binding.iconLeft.alpha = if (state != RecordState.Idle) 1.0f else 0.6f
      binding.iconRight.isEnabled = recorded
      binding.iconRight.alpha = if (recorded) 1.0f else 0.6f
      // Once something is recorded, the progress bar and total length replace the live wave view
      // and the elapsed label.
      binding.progressGroup.visibility = if (recorded) View.VISIBLE else View.INVISIBLE
      binding.audioRecordView.visibility = if (recorded) View.INVISIBLE else View.VISIBLE
      binding.progressLeft.visibility = if (recorded) View.INVISIBLE else View.VISIBLE
    }
  }

  override fun loadDatas() {
    // The recorder is built on load so that the first Idle tap can start recording at once.
    setupRecorder()
  }

  override fun onBackPressed(): Boolean {
    // Returning false outside step 3 leaves the back press to the default handling.
    if (currentStep != AddReplyStep.Step3) return false
    binding.step3.visibility = View.GONE
    binding.step1.visibility = View.VISIBLE
    currentStep = AddReplyStep.Step1
    return true
  }

  override fun onDestroyView() {
    // Stopping first also cancels the tick timer, whose callback writes to binding, before the
    // binding is dropped.
    stopPlaying()
    stopRecord()
    _binding = null
    super.onDestroyView()
  }

  /** Records "record_temp.wav" from the microphone (8 kHz, 16 bit, mono); the level drives the wave view. */
  private fun setupRecorder() {
    // Any previous recorder is stopped first, so only one recorder holds the microphone and the
    // output file.
    stopRecord()
    recorder = OmRecorder.wav(PullTransport.Default(PullableSource.Default(AudioRecordConfig.Default(1, 2, 16, 8000))) {
      // The level is 10^(amplitude × 0.05) × 3; e.g. an amplitude of 20 gives 10 × 3 = 30, and 40
      // gives 300.
      val level = (10.0.pow(it.maxAmplitude() * 0.05) * 0.6 * 5).toInt()
      // post moves the update onto the view's UI thread, and the null checks skip it once the view
      // is gone.
      _binding?.root?.post { _binding?.audioRecordView?.update(level) }
    }, File(recordFile(true)))
  }

  private fun startRecord() {
    recordCount(true)
    recorder?.startRecording()
  }

  private fun stopRecord() {
    try {
      // The tick is cancelled first, so it cannot call stopRecord again while this call runs.
      recordCount(false)
      recorder?.stopRecording()
      recorder = null
    } catch (e: Exception) {
    }
  }

  /** Counts the recorded seconds; at 30 s recording stops by itself. */
  private fun recordCount(start: Boolean) {
    countTime?.cancel()
    if (!start) return
    recordTimeLength = -1
    // The window is 31 s with 1 s ticks, so the counter can reach 30. At the tick where it hits
    // 30, e.g. the label shows (30 × 1000) formatted and recording stops.
    countTime = TickCountDownTimer(31 * 1000L, 1000L) {
      recordTimeLength += 1
      if (recordTimeLength in 1..30) binding.progressLeft.text = (recordTimeLength * 1000).toString().formatDuration()
      if (recordTimeLength >= 30) {
        // The state changes before the recorder stops, in the same order as the manual tap.
        updateCurrentRecordState(RecordState.Replay)
        stopRecord()
      }
    }.also { it.start() }
  }

  /** Shows the replay's position until it ends or stops. */
  private fun recordTimer() {
    val playing = player ?: return
    binding.progress.max = playing.duration
    binding.progressRight.text = playing.duration.toString().formatDuration()
    lifecycleScope.launch {
      // The identity check runs first, so a player already released by stopPlaying, which also
      // nulls player, is never asked isPlaying. The loop wakes every 30 ms, about 33 updates a
      // second.
      while (player === playing && playing.isPlaying) {
        binding.progress.progress = playing.currentPosition
        delay(30)
      }
    }
  }

  private fun showRecordAgain() {
    DialogUtils.createDialog(requireContext(),
      getString(StringResources.dialog_add_replay_show_record_again_title),
      getString(StringResources.dialog_add_replay_show_record_again_message),
      positiveText = getString(StringResources.dialog_action_ok),
      negativeText = getString(StringResources.dialog_action_no),
      positiveAction = { recordAgain() },
      negativeAction = RecordAgainDialogHandler,
    )
  }

  private fun recordAgain() {
    // The wave view is reset, playback is stopped and a fresh recorder is pointed at the same
    // original file before returning to Idle.
    binding.audioRecordView.recreate()
    stopPlaying()
    setupRecorder()
    updateCurrentRecordState(RecordState.Idle)
  }

  private fun updateCurrentRecordState(state: RecordState) {
    // The guard is needed because LiveData notifies observers even when the same value is set
    // again.
    if (currentRecordState.value != state) currentRecordState.value = state
  }

  /** A blank name is refused; otherwise the filtered recording is uploaded under it. */
  private fun attemptUploadVoice() {
    val name = binding.nameVoice.text.toString()
    if (name.isBlank()) {
      ToastUtils.showShort(getString(StringResources.add_a_reply_tips))
      binding.nameVoice.requestFocus()
      return
    }
    // recordFile(false) is the filtered copy that processTone produces.
    viewModel.uploadFileName(requireContext(), name, recordFile(false)) { uploaded(it) }
  }

  /** Keeps the upload as the list's cached copy, reloads the list and goes back to it. */
  private fun uploaded(result: FaceUploadResult) {
    // The true argument overwrites any cached file that already has this uuid.
    File(recordFile(false)).copyTo(File(UtilFile.getCacheSubdir(dirName = "reply") + "/${result.uuid}.wav"), true)
    // The screen closes only after the list reloads successfully; a failed reload shows a toast.
    SettingService.instance.getQuickReplyList(mDisposables, false, onSuccess = { navBack() }, onError = UploadFailedHandler)
  }

  private suspend fun runToneFilter(
    inFileName: String,
    outFileName: String,
    onTaskCompleted: (Boolean) -> Unit
  ) {
    try {
      // On failure the partial output is deleted and the callback is skipped, so nothing plays.
      AudioFilter.process(inFileName, outFileName, AudioFilter.Effect.from(type))
    } catch (e: Exception) {
      File(outFileName).delete()
      return
    }
    withContext(Dispatchers.Main) {
      // The callback runs on the main thread with false, so StartPlayingHandler plays the filtered
      // copy.
      onTaskCompleted(false)
    }
  }

  private object UploadFailedHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
      ToastUtils.showShort("Upload file failed")
    }
  }

  private object NoopHandler : (Boolean) -> Unit {
    override fun invoke(isOriginal: Boolean) {
    }
  }

  private object RecordAgainDialogHandler : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
    }
  }

  /**
   * It is an inner class so it can reach the fragment's startPlaying.
   */
  private inner class StartPlayingHandler : (Boolean) -> Unit {
    override fun invoke(isOriginal: Boolean) {
      startPlaying(isOriginal)
    }
  }

  /**
   * Handle the tone selected.
   */
  private inner class ToneSelectedHandler : (Boolean, Int?) -> Unit {
    override fun invoke(isFinished: Boolean, pos: Int?) {
      // A finished pick requires a position (the !! throws otherwise); it filters with that tone
      // and then plays the result. An unfinished pick with a position keeps the tone and moves on
      // to naming. A null position that is not finished does nothing.
      if (isFinished) {
        type = pos!!
        processTone(StartPlayingHandler())
      } else if (pos != null) {
        type = pos
        stopPlaying()
        forwardSlidToStep(binding.step1, binding.step3)
        currentStep = AddReplyStep.Step3
      }
    }
  }

  companion object {
    fun create(): AddReplyFragment = AddReplyFragment()
  }

  /**
   * Holds the current player while playback is prepared or running, and null otherwise.
   */
  private var player: MediaPlayer? = null

  /** The recording is "record_temp.wav" in the "reply" cache dir; its filtered copy "record_temp_st.wav". */
  private fun recordFile(original: Boolean) =
    UtilFile.getCacheSubdir(dirName = "reply") + if (original) "/record_temp.wav" else "/record_temp_st.wav"

  private fun processTone(onTaskCompleted: (Boolean) -> Unit) {
    // The Default dispatcher keeps filtering off the main thread, and the mutex queues runs in
    // launch order.
    lifecycleScope.launch(Dispatchers.Default) {
      toneMutex.withLock { runToneFilter(recordFile(true), recordFile(false), onTaskCompleted) }
    }
  }

  /** Plays the original recording when isOriginal is set, else the filtered one. */
  private fun startPlaying(isOriginal: Boolean) {
    stopPlaying()
    player = MediaPlayer().apply {
      try {
        // On completion the state returns to Replay; isPlaying becomes false, which also ends the
        // recordTimer loop.
        setOnCompletionListener { updateCurrentRecordState(RecordState.Replay) }
        setDataSource(recordFile(isOriginal))
        prepare()
        start()
      } catch (e: Exception) {
        release()
        // The return leaves startPlaying from inside the inline apply, so the assignment never
        // happens and player stays null after stopPlaying.
        return
      }
    }
  }

  private fun stopPlaying() {
    player?.release()
    player = null
  }

  private fun forwardSlidToStep(from: View, to: View) {
    from.visibility = View.GONE
    to.visibility = View.VISIBLE
    // The incoming panel slides in with slide_right_in, while the outgoing one is simply hidden.
    to.startAnimation(AnimationUtils.loadAnimation(to.context, AnimationResIds.slide_right_in))
  }
}
