/*
 * Live player state overlay that, once inflated, exposes its loading animation, retry button and
 * message text. No behaviour is attached here, so showing, hiding and clicks are left to callers.
 */
package com.belvivik.android.store.player

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.belvivik.android.store.ViewIds
import kotlin.properties.Delegates

class LivePlayerStateView(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet){
    var loadingView: LottieAnimationView by Delegates.notNull()
    var retryBtn: ImageView by Delegates.notNull()
    var messageTv: TextView by Delegates.notNull()

    /**
     * The lookups run after inflation; reading these fields earlier throws IllegalStateException
     * from the notNull delegate.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        retryBtn = findViewById(ViewIds.live_player_state_retry_btn)
        messageTv = findViewById(ViewIds.live_player_state_message_tv)
        loadingView = findViewById(ViewIds.live_player_state_loading_view)
    }
}
