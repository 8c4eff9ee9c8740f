/*
 * Ends talkback no sooner than duration ms after sendTime, posting the rest of the wait to the
 * main looper.
 */
package com.belvivik.android.store.player

import android.os.Handler
import android.os.Looper

internal class TalkbackDelayCallback(
    private val sendTime: Long,
    private val duration: Long,
    private val player: LivePlayer
) : (Unit) -> Unit {

    override fun invoke(result: Unit) {
        val currentTime = System.currentTimeMillis()
        // For example, with sendTime 1000 and duration 500, a call at 1200 posts finishTalkback
        // 300 ms later, while a call at 1600 runs it at once on the calling thread.
        if (currentTime - sendTime < duration) {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.postDelayed(
                { notifyTalkbackDelayed(player) },
                duration - (currentTime - sendTime)
            )
        } else {
            player.finishTalkback()
        }
    }

    companion object {
        @JvmStatic
        private fun notifyTalkbackDelayed(player: LivePlayer) {
            player.finishTalkback()
        }
    }
}
