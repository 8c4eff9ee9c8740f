/*
 * Overlay of live-player controls that hides itself five seconds after it becomes visible.
 * onFinishInflate binds the child views into the notNull properties and disables the action
 * buttons and their labels. onVisibilityChanged reports visibility to the registered listener and
 * starts the auto-hide timer, whose pending subscription is kept in disposables.
 * onConfigurationChanged swaps the back and fullscreen buttons by orientation, and
 * onDetachedFromWindow clears any pending timer.
 */
package com.belvivik.android.store.other.player

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import dialog.DeviceOrientation
import dialog.addTo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import res.R

class LivePlayerControlView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    var navigationBar: View by Delegates.notNull()
    var backBtn: View by Delegates.notNull()
    var resolutionBtn: Button by Delegates.notNull()
    var audioBtn: ImageView by Delegates.notNull()
    var fullscreenBtn: ImageView by Delegates.notNull()

    var menuView: View by Delegates.notNull()
    var recordBtn: ImageView by Delegates.notNull()
    var recordTv: TextView by Delegates.notNull()
    var snapshotBtn: ImageView by Delegates.notNull()
    var snapshotTv: TextView by Delegates.notNull()
    var speakBtn: ImageView by Delegates.notNull()
    var speakTv: TextView by Delegates.notNull()
    var replyBtn: ImageView by Delegates.notNull()
    var replyTv: TextView by Delegates.notNull()
    var toneBtn: ImageView by Delegates.notNull()
    var toneTv: TextView by Delegates.notNull()
    var lightBtn: ImageView by Delegates.notNull()

    /**
     * Holds the pending auto-hide timer; scheduleAutoHide clears it before adding a new one, so at
     * most one is pending.
     */
    private val disposables = CompositeDisposable()

    /**
     * Receives View.VISIBLE or View.GONE from onVisibilityChanged; when null, visibility changes
     * are not reported.
     */
    var onVisibilityListner: ((Int) -> Unit)? = null

    fun setVisibilityListner(listner: ((Int) -> Unit)) {
        this.onVisibilityListner = listner
    }

    /**
     * Delegates to scheduleAutoHide, so each call pushes the hide back to five seconds from now.
     */
    fun restartAutoHide() {
        scheduleAutoHide()
    }

    fun scheduleAutoHide() {
        // Clearing first cancels any earlier timer, so only the latest call hides the view; calls
        // at 0 s and 3 s hide it at 8 s, not 5 s.
        disposables.clear()

        // The timer fires on the main thread, where view changes must run; setting GONE then
        // triggers onVisibilityChanged, which reports GONE to the listener.
        Observable.timer(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe {
                visibility = View.GONE
            }
            .addTo(disposables)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        val orientation = DeviceOrientation.current()

        // Orientation comes from DeviceOrientation, not newConfig; landscape shows back and hides
        // fullscreen, and any other value does the reverse.
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                backBtn.visibility = View.VISIBLE
                fullscreenBtn.visibility = View.GONE
            }

            else -> {
                backBtn.visibility = View.GONE
                fullscreenBtn.visibility = View.VISIBLE
            }
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Cancels a pending hide so the timer does not change a detached view.
        disposables.clear()
    }

    /**
     * Every property must be bound here before other methods read it, since a notNull delegate
     * throws until it is assigned.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        navigationBar = findViewById(R.id.live_player_navigation_bar)
        backBtn = findViewById(R.id.live_player_control_back_btn)
        audioBtn = findViewById(R.id.live_player_control_audio_btn)
        lightBtn = findViewById(R.id.live_player_control_light_btn)
        resolutionBtn = findViewById(R.id.live_player_control_resolution_btn)
        fullscreenBtn = findViewById(R.id.live_player_control_fullscreen_btn)

        menuView = findViewById(R.id.live_player_control_menu_view)
        recordBtn = findViewById(R.id.live_player_control_record_btn)
        recordTv = findViewById(R.id.live_player_control_record_tv)
        snapshotBtn = findViewById(R.id.live_player_control_snapshot_btn)
        snapshotTv = findViewById(R.id.live_player_control_snapshot_tv)
        speakBtn = findViewById(R.id.live_player_control_speak_btn)
        speakTv = findViewById(R.id.live_player_control_speak_tv)
        replyBtn = findViewById(R.id.live_player_control_reply_btn)
        replyTv = findViewById(R.id.live_player_control_reply_tv)
        toneBtn = findViewById(R.id.live_player_control_tone_btn)
        toneTv = findViewById(R.id.live_player_control_tone_tv)

        // Action buttons and labels start disabled; navigationBar, backBtn, lightBtn,
        // fullscreenBtn and menuView keep their enabled state.
        listOf<View>(
            audioBtn,
            resolutionBtn,
            recordBtn,
            recordTv,
            snapshotBtn,
            snapshotTv,
            speakBtn,
            speakTv,
            replyBtn,
            replyTv,
            toneBtn,
            toneTv,
        )
            .forEach {
                it.isEnabled = false
            }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // Only this view itself turning VISIBLE reports VISIBLE and starts the hide timer; any
        // other change, such as an ancestor becoming visible or this view going INVISIBLE, reports
        // GONE.
        if (changedView == this && visibility == View.VISIBLE) {
            onVisibilityListner?.invoke(View.VISIBLE)
            scheduleAutoHide()
        } else {
            onVisibilityListner?.invoke(View.GONE)
        }
    }
}
