/*
 * Shows a live preview from the camera being paired so the user can check the picture before
 * moving on. Connection details come from the activity-scoped CameraPairViewModel and are turned
 * into a LivePlayer that draws onto the surface view. The player is built in loadDatas and
 * released when the view is destroyed. onResume rebuilds it if a release happened, with isDestroy
 * carrying that state between them. A throttled play button toggles playback and hides itself
 * after three seconds; tapping the mask brings it back. Continue moves to the next pairing step,
 * and the cancel action opens the main screen and finishes the activity.
 */
package com.belvivik.android.store.container.onBoarding.y0410

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.onboarding.y0410.CameraPair7Fragment
import com.belvivik.android.store.devices.onboarding.y0410.CameraPairViewModel
import com.belvivik.android.store.player.LivePlayer
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.UtilRxJava
import com.belvivik.p2p.P2PConnectParams
import app.ui.binding.CameraPair6Binding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class CameraPair6Fragment : BaseFragment() {

    companion object {
        const val TAG = "CameraPair5Fragment"

        fun newInstance(): CameraPair6Fragment {
            return CameraPair6Fragment()
        }
    }

    /**
     * Scoped to the activity, so it carries the device id, type and P2P credentials gathered in
     * earlier pairing steps.
     */
    private val mCameraPairViewModel: CameraPairViewModel by activityViewModels()

    private var binding: CameraPair6Binding? = null

    private var disposable: Disposable? = null
    /**
     * Says what the next play-button tap does: false plays and true pauses. onPause resets it to
     * false.
     */
    private var isPlay = false
    /**
     * Set when the view is destroyed, so onResume knows the old player was released and must be
     * replaced.
     */
    private var isDestroy = false
    private lateinit var player: LivePlayer

    // Hides the play button three seconds after the last interaction while the stream is playing.
    private fun delayHide() {
        // Cancelling the earlier timer means only the latest interaction starts the countdown, so
        // repeated taps keep the button visible.
        disposable?.dispose()
        disposable = Observable.timer(3, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (isPlay) {
                    binding?.playBtn?.visibility = View.GONE
                }
            }
    }

    override fun initListeners() {
        setActionListener {
            gotoDashboard()
        }
        binding?.continueBtn?.setOnClickListener {
            goNext()
        }

        // Taps within 500 ms of the previous one are ignored. isPlay flips only after the action,
        // so a tap while stopped plays, shows the live icon and schedules hiding. A tap while
        // playing pauses and leaves the button shown.
        UtilRxJava.setOnClickThrottleFirst(binding?.playBtn!!, mDisposables, {
            if (!isPlay) {
                player.play()
                binding?.playBtn?.setImageResource(DrawableIds.svg_ic_liveview)
                delayHide()
            } else {
                player.pause()
                binding?.playBtn?.setImageResource(DrawableIds.svg_ic_liveview_nor)
            }
            isPlay = !isPlay
        }, 500L)
        binding!!.maskView.setOnClickListener {
            binding!!.playBtn.visibility = View.VISIBLE
            delayHide()
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.camera_title_6))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun loadDatas() {
        initPlayer()
    }

    private fun initPlayer() {
        if (isDestroy) {
            // Detaches the released player from the surface view before a new one is registered.
            binding?.callPlayerSv?.removeCallback(player)
            isDestroy = false
        }
        player = LivePlayer(mCameraPairViewModel.deviceId, mCameraPairViewModel.deviceType, P2PConnectParams(mCameraPairViewModel.deviceId, mCameraPairViewModel.did, mCameraPairViewModel.dsk, mCameraPairViewModel.server), context, null)
        binding?.callPlayerSv?.addCallback(player)
        // Posting defers sizing to the camera's video dimensions until the surface view has been
        // laid out.
        binding?.callPlayerSv?.post {
            binding?.callPlayerSv?.setContentSize(mCameraPairViewModel.deviceType.videoWidth, mCameraPairViewModel.deviceType.videoHeight)
        }
        player.prepare()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CameraPair6Binding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        player.release()
        isDestroy = true
        binding = null
    }

    private fun goNext() {
        FragmentNavigator.replaceFragment(parentFragmentManager, 
            CameraPair7Fragment.create(), ViewIds.contentFrame)
    }

    private fun gotoDashboard() {
        MainActivity.start(context)
        finishSelf()
    }

    override fun onPause() {
        super.onPause()
        // Resetting isPlay and the icon here means that, after returning, the button shows the
        // paused state and the next tap plays.
        player.pause()
        isPlay = false
        binding?.playBtn?.setImageResource(DrawableIds.svg_ic_liveview_nor)
    }

    override fun onResume() {
        super.onResume()
        if (isDestroy) {
            initPlayer()
        }
    }

    private fun finishSelf() {
        // The finish waits 200 ms after MainActivity is started. It is posted on the root view, so
        // it only runs while a binding exists.
        binding?.root?.postDelayed({
            activity?.finish()
        }, 200)
    }
}
