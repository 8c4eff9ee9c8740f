/*
 * Holds the loading animation, retry button and message text of a live-player state view, bound
 * from its inflated children.
 */
package com.belvivik.android.store.other.player

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import kotlin.properties.Delegates
import res.R

class LivePlayerStateView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    var loadingView: LottieAnimationView by Delegates.notNull()
    var retryBtn: ImageView by Delegates.notNull()
    var messageTv: TextView by Delegates.notNull()

    /**
     * Each property is a notNull delegate, so reading it before this runs throws
     * IllegalStateException.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        retryBtn = findViewById(R.id.live_player_state_retry_btn)
        messageTv = findViewById(R.id.live_player_state_message_tv)
        loadingView = findViewById(R.id.live_player_state_loading_view)
    }
}
