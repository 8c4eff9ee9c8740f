/*
 * Holds the loading animation, retry button and message text of a player state overlay. Each child
 * is looked up by id once inflation finishes so that callers can show or hide it.
 */
package com.belvivik.android.store.other.player

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView

import res.R

import kotlin.properties.Delegates

class MediaPlayerStateView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Reading any of these before onFinishInflate assigns them throws IllegalStateException.
     */
    var loadingView: LottieAnimationView by Delegates.notNull()
    var retryBtn: ImageView by Delegates.notNull()
    var messageTv: TextView by Delegates.notNull()

    override fun onFinishInflate() {
        super.onFinishInflate()
        this.retryBtn = findViewById(R.id.media_player_state_retry_btn)
        this.messageTv = findViewById(R.id.media_player_state_message_tv)
        this.loadingView = findViewById(R.id.media_player_state_loading_view)
    }
}
