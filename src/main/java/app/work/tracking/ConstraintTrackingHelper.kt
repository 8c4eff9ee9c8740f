package app.work.tracking

import androidx.work.Logger
import androidx.work.ListenableWorker
import androidx.work.impl.utils.futures.SettableFuture

val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

/**
 * Returns setFutureFailed's result unchanged. No separate check happens here.
 */
fun isBatteryNotLow(workSpec: SettableFuture<ListenableWorker.Result>): Boolean {
    return setFutureFailed(workSpec)
}

/**
 * Likewise returns setFutureRetry's result unchanged.
 */
fun isStorageNotLow(workSpec: SettableFuture<ListenableWorker.Result>): Boolean {
    return setFutureRetry(workSpec)
}

fun setFutureFailed(workSpec: SettableFuture<ListenableWorker.Result>): Boolean {
    return workSpec.set(ListenableWorker.Result.failure())
}

fun setFutureRetry(workSpec: SettableFuture<ListenableWorker.Result>): Boolean {
    return workSpec.set(ListenableWorker.Result.retry())
}
