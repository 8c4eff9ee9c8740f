package app.work.tracking

import androidx.work.Logger
import androidx.work.ListenableWorker
import androidx.work.impl.utils.futures.SettableFuture

val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

/**
 * Returns hasBatteryConstraint's result unchanged. No separate check happens here.
 */
fun isBatteryNotLow(workSpec: SettableFuture<ListenableWorker.Result>): Boolean {
    return hasBatteryConstraint(workSpec)
}

/**
 * Likewise returns hasStorageConstraint's result unchanged.
 */
fun isStorageNotLow(workSpec: SettableFuture<ListenableWorker.Result>): Boolean {
    return hasStorageConstraint(workSpec)
}

fun hasBatteryConstraint(workSpec: SettableFuture<ListenableWorker.Result>): Boolean {
    return workSpec.set(ListenableWorker.Result.failure())
}

fun hasStorageConstraint(workSpec: SettableFuture<ListenableWorker.Result>): Boolean {
    return workSpec.set(ListenableWorker.Result.retry())
}
