/*
 * Runs the live player's control overlay. After inflation it looks up its child views and disables
 * the record, snapshot, speak, reply and tone controls. It hides itself five seconds after being
 * shown, but only while the screen is landscape. Showing the view reports VISIBLE to the listener
 * and starts the timer. The pending timer is held in one composite, so rescheduling or detaching
 * cancels it first, and screens call rescheduleAutoClose or resetAutoHide to restart the
 * countdown.
 */
package com.belvivik.android.store.player

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.util.ScreenUtils
import com.belvivik.android.store.util.addToComposite
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

class LivePlayerControlView(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet){
    /**
     * These are filled in onFinishInflate; reading any of them before then throws
     * IllegalStateException from the notNull delegate.
     */
    var navigationBar: View by Delegates.notNull()
    var backBtn: View by Delegates.notNull()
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
    var title: TextView by Delegates.notNull()
    var placeholder: View by Delegates.notNull()
    /**
     * Receives View.VISIBLE or View.GONE.
     */
    var onVisibilityListner: ((Int) -> Unit)? = null


    /**
     * Holds at most one pending auto-close timer, because every schedule clears it first.
     */
    private val disposables = CompositeDisposable()
    fun scheduleAutoClose(){
        disposables.clear()
        // Fires once on the main thread. In portrait nothing happens, so the controls stay until
        // hidden elsewhere. Setting GONE here runs onVisibilityChanged, which reports GONE to the
        // listener.
        Observable.timer(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe {
            if(ScreenUtils.instance.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
                this.visibility = View.GONE
            }
        }.addToComposite(disposables)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unlike dispose, clear leaves the composite reusable, so a timer can be scheduled again
        // if the view is reattached.
        disposables.clear()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        navigationBar = findViewById(ViewIds.live_player_navigation_bar)
        backBtn = findViewById(ViewIds.live_player_control_back_btn)
        fullscreenBtn = findViewById(ViewIds.live_player_control_fullscreen_btn)
        menuView = findViewById(ViewIds.live_player_control_menu_view)
        recordBtn = findViewById(ViewIds.live_player_control_record_btn)
        recordTv = findViewById(ViewIds.live_player_control_record_tv)
        snapshotBtn = findViewById(ViewIds.live_player_control_snapshot_btn)
        snapshotTv = findViewById(ViewIds.live_player_control_snapshot_tv)
        speakBtn = findViewById(ViewIds.live_player_control_speak_btn)
        speakTv = findViewById(ViewIds.live_player_control_speak_tv)
        replyBtn = findViewById(ViewIds.live_player_control_reply_btn)
        replyTv = findViewById(ViewIds.live_player_control_reply_tv)
        toneBtn = findViewById(ViewIds.live_player_control_tone_btn)
        toneTv = findViewById(ViewIds.live_player_control_tone_tv)
        title = findViewById(ViewIds.live_player_control_title)
        placeholder = findViewById(ViewIds.live_player_control_placeholder)

        // The action controls start disabled, and nothing in this class enables them again.
        arrayOf(recordBtn, recordTv, snapshotBtn, snapshotTv, speakBtn, speakTv, replyBtn, replyTv, toneBtn, toneTv).forEach{ it.isEnabled = false }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Only a change to this view itself counts as shown. A change on an ancestor, even to
        // VISIBLE, and a change to INVISIBLE both fall to the else branch and report GONE. Each
        // show restarts the five-second timer.
        if(changedView == this && visibility == View.VISIBLE){
            onVisibilityListner?.invoke(View.VISIBLE)
            scheduleAutoClose()
        }else{
            onVisibilityListner?.invoke(View.GONE)
        }
    }

    fun setVisibilityListner(listner: (Int) -> Unit){
        onVisibilityListner = listner
    }

    /**
     * Restarts the five-second countdown from now and drops any earlier timer.
     */
    fun rescheduleAutoClose(){
        scheduleAutoClose()
    }

    // The name some screens use
    fun resetAutoHide() = rescheduleAutoClose()
}
