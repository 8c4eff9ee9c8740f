/*
 * Builds the retry stream that RxJava's retryWhen expects for a Flowable. Each upstream error
 * either becomes the terminal error or becomes a timer whose emission triggers a resubscription.
 * The wait before each retry grows linearly with the attempt number.
 */
package com.belvivik.android.wuuklib.network

import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.wuuklib.exception.WKIgnoreException
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

class DefaultFlowableRetryWithDelay(
    private val maxRetries: Int,
    private val retryDelayMillis: Int,
    private val tag: String
) : Function<Flowable<Throwable>, Flowable<*>> {
    /**
     * Kept on the instance and never reset, so subscriptions that share one instance also share
     * one retry budget.
     */
    private var retryCount = 0

    override fun apply(attempts: Flowable<Throwable>): Flowable<*> {
        return attempts.flatMap { throwable ->
            LogUtils.d(
                "DefaultFlowableRetryWithDelay",
                tag, retryCount, maxRetries, retryDelayMillis, throwable
            )
            throwable.printStackTrace()
            // With maxRetries 3 and a delay of 1000, the waits are 1000, 2000 and 3000 ms, and the
            // fourth error is passed on. A WKIgnoreException short-circuits the check, so it
            // neither retries nor counts. Observing the timer on the main thread makes each
            // resubscription start from there.
            if (throwable is WKIgnoreException || retryCount++ >= maxRetries) {
                Flowable.error(throwable)
            } else Flowable.timer(
                (retryDelayMillis * retryCount).toLong(),
                TimeUnit.MILLISECONDS
            ).observeOn(AndroidSchedulers.mainThread())
        }
    }
}
