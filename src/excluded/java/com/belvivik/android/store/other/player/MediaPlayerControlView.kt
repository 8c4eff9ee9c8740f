/*
 * Wraps a player control overlay whose child views are looked up by id once inflation finishes and
 * exposed as properties for other code to wire up. Whenever the view itself becomes visible, a
 * three-second main-thread timer starts that sets it back to GONE. Starting a new timer clears the
 * previous one, and detaching from the window clears it too. On a configuration change the layout
 * switches between two arrangements: in landscape the back button replaces the close button, the
 * report button moves to the parent's end and the fullscreen button is hidden; otherwise the
 * report and fullscreen buttons are linked to each other again.
 */
package com.belvivik.android.store.other.player

import android.content.Context
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.blankj.utilcode.util.f_2

import dialog.DeviceOrientation
import dialog.addTo

import res.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

import kotlin.properties.Delegates

class MediaPlayerControlView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Each of these is assigned in onFinishInflate, and reading one before then throws
     * IllegalStateException.
     */
    var closeButton: ImageView by Delegates.notNull()
    var backButton: ImageView by Delegates.notNull()
    var bottomMenu: Group by Delegates.notNull()
    var startTimeLabel: TextView by Delegates.notNull()
    var endTimeLabel: TextView by Delegates.notNull()
    var progressBar: SeekBar by Delegates.notNull()
    var playButton: ImageView by Delegates.notNull()
    var audioButton: ImageView by Delegates.notNull()
    var downloadButton: ImageView by Delegates.notNull()
    var reportButton: ImageView by Delegates.notNull()
    var fullscreenButton: ImageView by Delegates.notNull()

    /**
     * Holds the pending auto-hide timer so that clear() can cancel it.
     */
    private val disposables = CompositeDisposable()

    // Hides the controls three seconds after they were shown.
    fun scheduleAutoHide() {
        // Clearing first cancels any timer still running, so showing the controls again restarts
        // the three-second countdown instead of adding a second hide.
        this.disposables.clear()
        // The timer uses the main-thread scheduler because its callback changes view visibility.
        Observable.timer(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe {
                visibility = View.GONE
            }
            .addTo(this.disposables)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        this.closeButton = findViewById(R.id.media_player_control_close_btn)
        this.backButton = findViewById(R.id.media_player_control_back_btn)
        this.bottomMenu = findViewById(R.id.media_player_control_bottom_menu_view)
        this.startTimeLabel = findViewById(R.id.media_player_control_start_time_tv)
        this.endTimeLabel = findViewById(R.id.media_player_control_end_time_tv)
        this.progressBar = findViewById(R.id.media_player_control_progress_bar)
        this.playButton = findViewById(R.id.media_player_control_play_btn)
        this.audioButton = findViewById(R.id.media_player_control_audio_btn)
        this.downloadButton = findViewById(R.id.media_player_control_download_btn)
        this.reportButton = findViewById(R.id.media_player_control_report_btn)
        this.fullscreenButton = findViewById(R.id.media_player_control_fullscreen_btn)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any value other than ORIENTATION_LANDSCAPE, including an undefined orientation, takes
        // the else branch.
        when (DeviceOrientation.orientation()) {
            ORIENTATION_LANDSCAPE -> {
                this.closeButton.visibility = View.GONE
                this.backButton.visibility = View.VISIBLE
                this.reportButton.run {
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    // endToStart is unset so that only endToEnd anchors the button, which then
                    // sits at the parent's end with a margin.
                    params.endToStart = ConstraintLayout.LayoutParams.UNSET
                    params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    params.marginEnd = f_2.b(16f)
                    // Assigning layoutParams back applies the edited constraints and triggers a
                    // new layout.
                    layoutParams = params
                }
                this.fullscreenButton.run {
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    // Removes the start link to the report button, which is now anchored to the
                    // parent instead.
                    params.startToEnd = ConstraintLayout.LayoutParams.UNSET
                    layoutParams = params
                }
                this.fullscreenButton.visibility = View.GONE
            }
            else -> {
                this.closeButton.visibility = View.VISIBLE
                this.backButton.visibility = View.GONE
                this.reportButton.run {
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    // This restores the two-way link: report's end to fullscreen's start here, and
                    // fullscreen's start to report's end below, with endToEnd unset so only one
                    // end constraint applies.
                    params.endToStart = R.id.media_player_control_fullscreen_btn
                    params.endToEnd = ConstraintLayout.LayoutParams.UNSET
                    params.marginEnd = 0
                    layoutParams = params
                }
                this.fullscreenButton.run {
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    params.startToEnd = R.id.media_player_control_report_btn
                    layoutParams = params
                }
                // Fullscreen comes back only when report is visible. If report is hidden,
                // fullscreen keeps its current visibility, for example GONE from an earlier
                // landscape pass.
                if (this.reportButton.visibility == View.VISIBLE) {
                    this.fullscreenButton.visibility = View.VISIBLE
                }

            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels a pending hide so the timer does not fire after the view leaves the window.
        this.disposables.clear()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        when {
            // Only this view's own change counts. A change to an ancestor's visibility also
            // reaches this method, with changedView set to that ancestor, and is ignored here.
            changedView == this && visibility == View.VISIBLE -> {
                scheduleAutoHide()
            }
        }
    }
}
