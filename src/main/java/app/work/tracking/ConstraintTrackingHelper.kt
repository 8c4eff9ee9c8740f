/*
 * Completes a worker's SettableFuture with a failure or retry result and returns whether this call
 * set it.
 */
package app.work.tracking

import androidx.work.Logger
import androidx.work.ListenableWorker
import androidx.work.impl.utils.futures.SettableFuture

/**
 * Log tag with the work library's prefix added.
 */
val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

/**
 * Returns setFutureFailed's result unchanged. No separate check happens here.
 */
fun isBatteryNotLow(future: SettableFuture<ListenableWorker.Result>): Boolean {
    return setFutureFailed(future)
}

/**
 * Likewise returns setFutureRetry's result unchanged.
 */
fun isStorageNotLow(future: SettableFuture<ListenableWorker.Result>): Boolean {
    return setFutureRetry(future)
}

fun setFutureFailed(future: SettableFuture<ListenableWorker.Result>): Boolean {
    // Returns false when the future was already completed, leaving its earlier result unchanged.
    return future.set(ListenableWorker.Result.failure())
}

fun setFutureRetry(future: SettableFuture<ListenableWorker.Result>): Boolean {
    return future.set(ListenableWorker.Result.retry())
}
