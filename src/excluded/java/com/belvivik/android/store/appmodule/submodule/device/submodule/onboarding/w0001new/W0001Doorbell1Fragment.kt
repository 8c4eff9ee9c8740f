/*
 * Runs the first step of a doorbell onboarding flow: it plays a tutorial video, measures how long
 * the video actually played, and moves on to W0001Doorbell2Fragment when the next button is
 * pressed. onCreateView inflates the binding, setupView builds the player and loads the view
 * model's defaults, and setupListener wires the button. A click first requests a device token when
 * the view model has none, then goNext reports the play time to TrackManager and replaces the
 * content frame. The play-time listener and videoDurationReport share the duration field.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.w0001new

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.e2_2
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.JsonObject
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.util.TrackManager
import com.belvivik.android.store.other.util.showMessage
import databinding.Doorbell1Binding
import dialog.FragmentNavigator
import res.IdRes

class W0001Doorbell1Fragment : BaseFragment() {
    private var _binding: Doorbell1Binding? = null
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so when this fragment is hosted by W0001DoorbellActivity it gets the
     * same instance the activity fills with token and device data.
     */
    private val viewModel: W0001DoorbellViewModel by activityViewModels()

    private var exoPlayer : e2_2? = null
    /**
     * Play time in milliseconds, added to by the player listener and reset to 0 after each report.
     */
    private var duration:Long = 0

    private lateinit var exoPlayerViewStep1: PlayerView

    /**
     * The loading indicator is hidden on both outcomes; only success continues to goNext, while an
     * error shows its text and keeps the user on this step.
     */
    private fun createToken() {
        showLoading()
        viewModel.createToken(onSuccess = {
            hideLoading()
            goNext()
        }, onError = {
            hideLoading()
            showMessage(context, it.toString())
        })
    }

    private fun goNext() {
        videoDurationReport()
        FragmentNavigator.navigate(
            parentFragmentManager,
            W0001Doorbell2Fragment.Companion.newInstance(),
            IdRes.contentFrame,
        )
    }

    private fun initializeExo(){

        exoPlayerViewStep1 = binding.videoStep1

        exoPlayer = context?.let { e2_2.b_2(it).z() }
        binding.videoStep1.player = exoPlayer
        val redirectUri = "https://media.example/resources/introduction.mp4"

        val mediaSource =
            viewModel.createMediaSource(
                context = this.context,
                uri = Uri.parse(redirectUri)
            )

        // createMediaSource can return null, in which case no source is handed to the player.
        if (mediaSource != null) {
            exoPlayer?.n1(mediaSource)
        }
        exoPlayer?.x(false)

        exoPlayer?.Q0(object : Player.EventListener {
            // A value of 0 means no play interval is open.
            var playStartedAt:Long = 0

            // Accumulates the time the tutorial video was actually playing
            override fun L(p0: Boolean, p1: Int) {
                if (p0) {
                    playStartedAt = System.currentTimeMillis()
                } else if (playStartedAt != 0L) {
                    duration += System.currentTimeMillis()-playStartedAt
                    playStartedAt = 0
                }
            }
        })

        // GONE removes the controls from the layout, while INVISIBLE keeps the space they take.
        exoPlayerViewStep1.let {
            it.findViewById<View>(IdRes.scaleSwitch).visibility = View.GONE
            it.findViewById<View>(IdRes.exoDownloadBtn).visibility = View.GONE
            it.findViewById<View>(IdRes.soundSwitch).visibility = View.INVISIBLE
            it.findViewById<View>(IdRes.exo_play_bg).visibility = View.INVISIBLE
        }
    }

    private fun setupView() {
        initializeExo()
        viewModel.loadDefaults()
    }
    private fun videoDurationReport() {
        binding.videoStep1.player?.x(false)
        // Integer division truncates to whole seconds, so 15900 ms is reported as "15".
        val playTime = duration / 1000
        val parameter = JsonObject().apply {
            addProperty("duration", playTime.toString())
        }
        TrackManager.instance.track("watch_tutorial", parameter)
        // Resetting here means a later visit to this step counts again from zero.
        duration = 0

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before setupView and setupListener run, because the binding
        // getter throws while _binding is null.
        _binding = Doorbell1Binding.inflate(inflater, container, false)
        setupView()
        setupListener()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        exoPlayer?.release()
        // Clearing the binding keeps the fragment from holding the destroyed view.
        _binding = null
    }

    private fun setupListener() {
        binding.btnNext.setOnClickListener {
            // A token is created only when none is stored yet, so the request is not repeated on
            // later clicks.
            if (viewModel.getDeviceTokenInfo() == null)
                createToken()
            else
                goNext()
        }
    }

    companion object {
        fun newInstance() = W0001Doorbell1Fragment()
        const val TAG = "CameraPair1Fragment"
    }
}
