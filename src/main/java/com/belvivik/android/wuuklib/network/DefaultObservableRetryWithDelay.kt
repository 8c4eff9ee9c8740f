/*
 * Does the same job as the Flowable helper, but for Observables passed to retryWhen. Unlike that
 * helper, it never retries a WKApiException, which includes WKTokenExpiredException, so only
 * errors of other kinds are retried. It logs nothing beyond printing each stack trace.
 */
package com.belvivik.android.wuuklib.network

import com.belvivik.android.wuuklib.exception.WKApiException
import com.belvivik.android.wuuklib.exception.WKIgnoreException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

class DefaultObservableRetryWithDelay(private val maxRetries: Int,
                                      private val retryDelayMillis: Int,
                                      private val tag: String) : Function<Observable<Throwable>, Observable<*>> {
    /**
     * Shared by every subscription using this instance and never reset, so the retry budget is
     * spent across all of them.
     */
    private var retryCount = 0

    override fun apply(attempts: Observable<Throwable>): Observable<*> {
        return attempts
                .flatMap {
                    it.printStackTrace()
                    // The order matters: the exception tests run first, so API and ignore errors
                    // fail without using up a retry. Otherwise the count increases, and with
                    // maxRetries 2 and a delay of 500 the waits are 500 and 1000 ms before the
                    // third error is passed on.
                    if (it is WKApiException || it is WKIgnoreException || retryCount++ >= maxRetries) {
                        Observable.error(it)
                    } else
                        Observable
                                .timer((retryDelayMillis * retryCount).toLong(),
                                        TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                }
    }

}
