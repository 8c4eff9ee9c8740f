/*
 * Overlay of playback controls that looks up its child views after inflation and rearranges them
 * by screen orientation. Each time the overlay itself becomes visible, a three-second main-thread
 * timer hides it again. Every new showing cancels the previous timer through the shared
 * CompositeDisposable, and detaching from the window cancels any pending one. In landscape the
 * back button replaces the close button, the report button moves to the parent's end and the
 * fullscreen button is hidden; in portrait the report and fullscreen buttons are chained to each
 * other.
 */
package com.belvivik.android.store.player

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.blankj.utilcode.util.ConvertUtils
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.util.ScreenUtils
import com.belvivik.android.store.util.addToComposite
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

class MediaPlayerControlView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * These are assigned in onFinishInflate; reading any of them earlier throws
     * IllegalStateException from Delegates.notNull.
     */
    var closeButton by Delegates.notNull<ImageView>()
    var backButton by Delegates.notNull<ImageView>()
    var bottomMenu by Delegates.notNull<Group>()
    var startTimeLabel by Delegates.notNull<TextView>()
    var endTimeLabel by Delegates.notNull<TextView>()
    var progressBar by Delegates.notNull<SeekBar>()
    var playButton by Delegates.notNull<ImageView>()
    var audioButton by Delegates.notNull<ImageView>()
    var downloadButton by Delegates.notNull<ImageView>()
    var reportButton by Delegates.notNull<ImageView>()
    var fullscreenButton by Delegates.notNull<ImageView>()

    /**
     * Holds at most the pending auto-hide timer, since only startAutoCloseTask adds to it; it is
     * cleared before each restart and on detach.
     */
    private val disposables = CompositeDisposable()

    // Hides the controls three seconds after they were shown.
    fun startAutoCloseTask() {
        // Clearing first disposes any earlier timer, so showing the controls again restarts the
        // full three seconds instead of letting an older timer hide them early.
        disposables.clear()
        Observable.timer(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe { visibility = View.GONE }
                .addToComposite(disposables)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // Orientation is read from ScreenUtils.instance, not from newConfig, which may be null.
        if (ScreenUtils.instance.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            closeButton.visibility = View.GONE
            backButton.visibility = View.VISIBLE
            // Anchor the report button to the parent's end
            reportButton.layoutParams = reportButton.layoutParams.apply {
                // The cast exposes the constraint fields and throws ClassCastException if the
                // params are not ConstraintLayout.LayoutParams.
                this as ConstraintLayout.LayoutParams
                // Unsetting endToStart drops the portrait chain, so endToEnd alone places the
                // button.
                endToStart = ConstraintLayout.LayoutParams.UNSET
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                marginEnd = ConvertUtils.dp2px(16f)
            }

            fullscreenButton.layoutParams = fullscreenButton.layoutParams.apply {
                this as ConstraintLayout.LayoutParams
                // Cleared so the hidden fullscreen button no longer points at the report button.
                startToEnd = ConstraintLayout.LayoutParams.UNSET
            }
            fullscreenButton.visibility = View.GONE
        } else {
            closeButton.visibility = View.VISIBLE
            backButton.visibility = View.GONE
            // Chain the report button to the fullscreen button
            reportButton.layoutParams = reportButton.layoutParams.apply {
                this as ConstraintLayout.LayoutParams
                endToStart = ViewIds.media_player_control_fullscreen_btn
                endToEnd = ConstraintLayout.LayoutParams.UNSET
                marginEnd = 0
            }
            fullscreenButton.layoutParams = fullscreenButton.layoutParams.apply {
                this as ConstraintLayout.LayoutParams
                startToEnd = ViewIds.media_player_control_report_btn
            }
            // The fullscreen button comes back only when the report button is visible; otherwise
            // it keeps whatever visibility it already had.
            if (reportButton.visibility == View.VISIBLE) {
                fullscreenButton.visibility = View.VISIBLE
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Disposes a pending auto-hide timer so it cannot change visibility after the view has
        // left the window.
        disposables.clear()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        closeButton = findViewById(ViewIds.media_player_control_close_btn)
        backButton = findViewById(ViewIds.media_player_control_back_btn)
        bottomMenu = findViewById(ViewIds.media_player_control_bottom_menu_view)
        startTimeLabel = findViewById(ViewIds.media_player_control_start_time_tv)
        endTimeLabel = findViewById(ViewIds.media_player_control_end_time_tv)
        progressBar = findViewById(ViewIds.media_player_control_progress_bar)
        playButton = findViewById(ViewIds.media_player_control_play_btn)
        audioButton = findViewById(ViewIds.media_player_control_audio_btn)
        downloadButton = findViewById(ViewIds.media_player_control_download_btn)
        reportButton = findViewById(ViewIds.media_player_control_report_btn)
        fullscreenButton = findViewById(ViewIds.media_player_control_fullscreen_btn)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Only the overlay's own change to VISIBLE starts the timer; calls reporting visibility
        // changes of ancestors are ignored.
        if (changedView == this && visibility == View.VISIBLE) {
            startAutoCloseTask()
        }
    }
}
