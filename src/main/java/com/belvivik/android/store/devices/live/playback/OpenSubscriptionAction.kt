/*
 * Starts the subscription screen as a no-argument callback, passing the fragment's current host
 * activity.
 */
package com.belvivik.android.store.devices.live.playback

import com.belvivik.android.store.account.SubscriptionActivity

internal class OpenSubscriptionAction(private val fragment: PlaybackFragment) : (() -> Unit) {
    override fun invoke(): Unit = SubscriptionActivity.start(fragment.activity)
}
