/*
 * Shows a live video preview from the device being paired and then moves on to the Camera7 step,
 * or returns to the dashboard. The preview uses connection details from the view model shared
 * across the activity's steps. loadDatas builds a LivePlayer and attaches it to the surface view.
 * A throttled play button toggles play and pause, and tapping the mask shows the button again; a
 * timer hides it after three seconds while playing. onPause stops playback, and onDestroyView
 * releases the player and sets isDestroy so that the next onResume builds a fresh one.
 */
package com.belvivik.android.store.devices.onboarding.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.activityViewModels
import app.ui.binding.CameraPair6Binding
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.player.LivePlayer
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.UtilRxJava
import com.belvivik.p2p.P2PConnectParams
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class Y0210Camera6Fragment : BaseFragment() {

    companion object {
        const val TAG = "CameraPair5Fragment"
        fun create() = Y0210Camera6Fragment()
    }

    /**
     * Scoped to the activity, so it holds the device id, type, did, dsk and server already
     * gathered by the earlier pairing steps.
     */
    private val mCameraPairViewModel: Y0210CameraViewModel by activityViewModels()

    private var disposable: Disposable? = null


    private var binding: CameraPair6Binding? = null

    /**
     * Set once the view is destroyed and the player released; onResume and initPlayer read it to
     * decide whether a new player must be built.
     */
    private var isDestroy:Boolean = false

    /**
     * Reflects whether the play button last started playback; the click handler flips it and
     * onPause forces it back to false.
     */
    private var isPlay = false

    private lateinit var player: LivePlayer

    // Hides the play button after 3 seconds while the video is playing
    private fun delayHide() {
        // Cancels any pending timer so that repeated taps restart the three-second countdown
        // rather than stacking several hides.
        disposable?.dispose()
        disposable = Observable.timer(3, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Checked when the timer fires rather than when it is set, so a pause during the
                // countdown leaves the button visible.
                if (isPlay) {
                    binding?.playBtn?.visibility = View.GONE
                }
            }
    }


    private fun goNext() {
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            Y0210Camera7Fragment.create(),
            ViewIds.contentFrame
        )
    }

    private fun gotoDashboard() {
        MainActivity.start(context)
        finishSelf()
    }

    override fun initListeners() {
        setActionListener { gotoDashboard() }
        binding?.continueBtn?.setOnClickListener { goNext() }
        UtilRxJava.setOnClickThrottleFirst(binding?.playBtn!!, mDisposables, {
            if (!isPlay) {
                player.play()
                binding?.playBtn?.setImageResource(DrawableIds.svg_ic_liveview)
                delayHide()
            } else {
                player.pause()
                binding?.playBtn?.setImageResource(DrawableIds.svg_ic_liveview_nor)
            }
            // Flipped after the branch, so the branch acts on the state from before this press.
            isPlay = !isPlay
        }, 500L)
        binding!!.maskView.setOnClickListener {
            binding!!.playBtn.visibility = View.VISIBLE
            delayHide()
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0210_title_6))
        setActionText(getString(StringResources.dialog_action_cancel))

        // Copies step2's current constraints, gives the player view a 1.3:1 width-to-height ratio,
        // then writes them back. For example, 390 px wide yields 300 px high.
        val set = ConstraintSet()
        set.clone(binding!!.step2)
        set.setDimensionRatio(ViewIds.callPlayerSv, "1.3:1")
        set.applyTo(binding!!.step2)
    }

    override fun loadDatas() {
        initPlayer()
    }

    override  fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CameraPair6Binding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player is released here, but the field still holds it, so initPlayer can detach it
        // from the surface later.
        player.release()
        isDestroy = true
        binding = null
    }

    override fun onPause() {
        super.onPause()
        player.pause()
        isPlay = false
        binding?.playBtn?.setImageResource(DrawableIds.svg_ic_liveview_nor)
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds only when the view was destroyed since the last build, so a plain pause and
        // resume keeps the existing player.
        if (isDestroy){
            initPlayer()
        }
    }

    private fun initPlayer() {
        if (isDestroy) {
            // Detaches the released player from the surface before a new player is created and
            // added, so only one callback stays registered.
            binding?.callPlayerSv?.removeCallback(player)
            isDestroy = false
        }
        player = LivePlayer(
            mCameraPairViewModel.deviceId,
            mCameraPairViewModel.deviceType,
            P2PConnectParams(
                mCameraPairViewModel.deviceId,
                mCameraPairViewModel.did,
                mCameraPairViewModel.dsk,
                mCameraPairViewModel.server
            ),
            context,
            null
        )
        binding?.callPlayerSv?.addCallback(player)

        // Deferred with post so the content size is set after work already queued on the view,
        // such as its layout, has run.
        binding?.callPlayerSv?.post {
            binding?.callPlayerSv?.setContentSize(
                mCameraPairViewModel.deviceType.videoWidth,
                mCameraPairViewModel.deviceType.videoHeight
            )
        }
        player.start()
    }

    private fun finishSelf() {
        // Finishes the activity 200 ms after MainActivity.start is called; the delay does nothing
        // if the view is already gone.
        binding?.root?.postDelayed({
            activity?.finish()
        }, 200)
    }

}
