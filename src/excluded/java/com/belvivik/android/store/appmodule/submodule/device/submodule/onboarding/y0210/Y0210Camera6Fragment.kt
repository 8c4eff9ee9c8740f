/*
 * Runs a live camera preview for one pairing step. loadDatas builds a LivePlayer from the device
 * fields of the activity-shared view model, attaches it to the zoom surface and starts playback. A
 * debounced play button switches live view on and off, and tapping the video shows the button
 * again and schedules it to hide. onPause disconnects, onDestroyView releases the player and sets
 * isDestroy, and onResume then builds a new player for the new view. Next moves on to step 7, and
 * the action button opens MainActivity and finishes this activity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import com.belvivik.android.store.other.player.LivePlayer
import databinding.FragmentY0210Camera6Binding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import res.R
import util.ClickUtils
import util.FragmentNavigator

class Y0210Camera6Fragment : BaseFragment(), LivePlayer.PlayerListener {

    private var binding: FragmentY0210Camera6Binding? = null
    private val mCameraPairViewModel: Y0210CameraViewModel by activityViewModels()
    private lateinit var player: LivePlayer
    /**
     * True from onDestroyView until initPlayer runs again; it tells onResume and initPlayer that
     * the current player has been released.
     */
    private var isDestroy = false
    /**
     * The pending hide timer; at most one is kept, since delayHide disposes the old one first.
     */
    private var disposable: Disposable? = null
    /**
     * Whether the play button last started live view; the hide timer checks it when it fires.
     */
    private var isPlay = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentY0210Camera6Binding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun initListeners() {
        setActionListener { gotoDashboard() }
        binding?.btnNext?.setOnClickListener { goNext() }
        // Taps within 500 ms are debounced. isPlay is flipped only after the branch, so the branch
        // sees the old state: false starts live view, sets the active icon and schedules the hide,
        // then isPlay becomes true.
        ClickUtils.clickWithDebounceTime(binding?.btnPlay!!, mDisposables, {
            if (!isPlay) {
                player.startLive()
                binding?.btnPlay?.setImageResource(R.drawable.svg_ic_liveview)
                delayHide()
            } else {
                player.disconnect()
                binding?.btnPlay?.setImageResource(R.drawable.svg_ic_liveview_nor)
            }
            isPlay = !isPlay
        }, 500L)

        binding!!.videoContainer.setOnClickListener {
            binding!!.btnPlay.visibility = View.VISIBLE
            delayHide()
        }
    }

    override fun initViews() {
        setTitle(getString(R.string.y0210_title_6))
        setActionText(getString(R.string.dialog_action_cancel))
    }

    override fun onPause() {
        super.onPause()
        // Live view stops whenever the fragment pauses, and the state is reset so the next tap
        // starts it again.
        player.disconnect()
        isPlay = false
        binding?.btnPlay?.setImageResource(R.drawable.svg_ic_liveview_nor)
    }

    override fun onResume() {
        super.onResume()
        // Only a view recreated after onDestroyView needs a new player; the first view gets its
        // player from loadDatas.
        if (isDestroy) {
            initPlayer()
        }
    }

    private fun goNext() {
        FragmentNavigator.navigate(
            parentFragmentManager, Y0210Camera7Fragment.newInstance(),
            R.id.contentFrame
        )
    }

    override fun loadDatas() {
        initPlayer()
    }

    // Hides the play button after three seconds while the live view is playing
    private fun delayHide() {
        // Cancelling the earlier timer makes repeated taps restart the three-second count instead
        // of stacking hides.
        disposable?.dispose()
        // Observable.timer emits off the main thread, so observeOn moves the view change back. If
        // playback was stopped meanwhile, the button stays visible.
        disposable = Observable.timer(3, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { if (isPlay) binding?.btnPlay?.visibility = View.GONE }
    }

    private fun initPlayer() {
        if (isDestroy) {
            // The released player is detached from the surface before the field is replaced, so
            // the surface no longer calls into it.
            binding?.zoomSurfaceView?.removeCallback(player)
        }
        player = LivePlayer(
            mCameraPairViewModel.deviceId2, mCameraPairViewModel.deviceType,
            mCameraPairViewModel.fullDid, mCameraPairViewModel.server2,
            mCameraPairViewModel.p2pVersion, context, this
        )
        binding?.zoomSurfaceView?.addCallback(player)
        // Posting waits until the surface is laid out before setting the content size from the
        // device type's video dimensions.
        binding?.zoomSurfaceView?.post {
            binding?.zoomSurfaceView?.setContentSize(
                mCameraPairViewModel.deviceType.videoWidth,
                mCameraPairViewModel.deviceType.videoHeight
            )
        }
        player.startPlayback()
        isDestroy = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player is released while the binding still exists, and isDestroy marks that onResume
        // must rebuild it.
        player.releasePlayer()
        isDestroy = true
        binding = null
    }

    private fun finishSelf() {
        // Finishing waits 200 ms after MainActivity is launched, and nothing is posted if the view
        // is already gone.
        binding?.root?.postDelayed({
            if (activity != null) {
                activity!!.finish()
            }
        }, 200)
    }

    private fun gotoDashboard() {
        MainActivity.launch(context)
        finishSelf()
    }

    companion object {
        fun newInstance(): Y0210Camera6Fragment {
            return Y0210Camera6Fragment()
        }

        const val TAG = "CameraPair5Fragment"
    }
}
