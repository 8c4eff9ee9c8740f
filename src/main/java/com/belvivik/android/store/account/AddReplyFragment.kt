package com.belvivik.android.store.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.media.AudioFilter
import databinding.AddreplyBinding
import kotlinx.coroutines.Dispatchers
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
}
