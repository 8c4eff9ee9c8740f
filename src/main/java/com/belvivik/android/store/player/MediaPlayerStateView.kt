/*
 * Holds the loading animation, retry button and message text that show player status over the
 * video. Delegates.notNull makes any read of these views throw until onFinishInflate has assigned
 * them.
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

class MediaPlayerStateView : ConstraintLayout {

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


  var loadingView: LottieAnimationView by Delegates.notNull()

  var retryBtn: ImageView by Delegates.notNull()

  var messageTv: TextView by Delegates.notNull()


  /**
   * Runs once the XML children exist, the earliest point at which findViewById can find them.
   */
  override fun onFinishInflate() {
    super.onFinishInflate()

    retryBtn = findViewById(ViewIds.media_player_state_retry_btn)
    messageTv = findViewById(ViewIds.media_player_state_message_tv)
    loadingView = findViewById(ViewIds.media_player_state_loading_view)
  }
}
