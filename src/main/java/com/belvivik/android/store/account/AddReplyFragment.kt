package com.belvivik.android.store.account

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.UtilFile
import com.belvivik.media.AudioFilter
import app.ui.binding.AddReplyBinding as AddreplyBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddReplyFragment : BaseFragment() {

  /**
   * Step when add reply.
   */
  private enum class AddReplyStep {
    Step1, Step2, Step3
  }

  private var _binding: AddreplyBinding? = null
  private val binding: AddreplyBinding
    get() = _binding!!

  /**
   * Selected tone position. It is passed to AudioFilter.Effect.from when filtering.
   */
  private var type = 0
  private var currentStep: AddReplyStep = AddReplyStep.Step1

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    _binding = AddreplyBinding.inflate(inflater, container, false)
    return _binding?.root
  }

  private suspend fun runToneFilter(
    inFileName: String,
    outFileName: String,
    onTaskCompleted: (Boolean) -> Unit
  ) {
    try {
      AudioFilter.process(inFileName, outFileName, AudioFilter.Effect.from(type))
    } catch (e: Exception) {
    }
    // The callback runs on the main thread so it can touch views.
    withContext(Dispatchers.Main) {
      onTaskCompleted(false)
    }
  }

  /**
   * Stateless handlers are singletons. StartPlayingHandler is inner because it calls an instance
   * method.
   */
  private object UploadFailedHandler : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
      ToastUtils.showShort("Upload file failed")
    }
  }

  private object NoopHandler : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
    }
  }

  private object RecordAgainDialogHandler : (MaterialDialog) -> Unit {
    override fun invoke(p1: MaterialDialog) {
    }
  }

  private inner class StartPlayingHandler : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
      startPlaying(p1)
    }
  }

  /**
   * Handle the tone selected.
   */
  private inner class ToneSelectedHandler : (Boolean, Int?) -> Unit {
    /**
     * When finished, pos must be non-null, or this throws. The tone is then processed and playback
     * starts. Otherwise a non-null pos stops playback and slides from step 1 to step 3, and a null
     * pos is ignored.
     */
    override fun invoke(isFinished: Boolean, pos: Int?) {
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

  private var player: MediaPlayer? = null

  /** The recording is "record_temp.wav" in the "reply" cache dir; its filtered copy "record_temp_st.wav". */
  private fun recordFile(original: Boolean) =
    UtilFile.getCacheSubdir(dirName = "reply") + if (original) "/record_temp.wav" else "/record_temp_st.wav"

  private fun processTone(onTaskCompleted: (Boolean) -> Unit) {
    lifecycleScope.launch(Dispatchers.Default) {
      runToneFilter(recordFile(true), recordFile(false), onTaskCompleted)
    }
  }

  /** Plays the original recording when isOriginal is set, else the filtered one. */
  private fun startPlaying(isOriginal: Boolean) {
    stopPlaying()
    player = MediaPlayer().apply {
      try {
        setDataSource(recordFile(isOriginal))
        prepare()
        start()
      } catch (e: Exception) {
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
    to.startAnimation(AnimationUtils.loadAnimation(to.context, AnimationResIds.slide_right_in))
  }
}
