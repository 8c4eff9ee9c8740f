/*
 * An Android CountDownTimer that passes each tick's remaining milliseconds to the given callback;
 * finishing does nothing more.
 */
package com.belvivik.android.store.account

import android.os.CountDownTimer

class TickCountDownTimer constructor(
    millisInFuture: Long,
    countDownInterval: Long,
    val callback: (Long) -> Unit,
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        callback(millisUntilFinished)
    }

    override fun onFinish() {

    }

}
