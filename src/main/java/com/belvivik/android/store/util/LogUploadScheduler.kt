/*
 * Schedules LogUploadWorker to run every 24 hours while a network connection is available, as
 * unique periodic work named DailyLogUpload.
 */
package com.belvivik.android.store.util

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object LogUploadScheduler {

    fun scheduleDailyLogUpload(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val dailyWorkRequest = PeriodicWorkRequestBuilder<LogUploadWorker>(24, TimeUnit.HOURS)
            .setConstraints(constraints)
            .build()

        // UPDATE keeps an existing DailyLogUpload schedule and updates its request, so repeated
        // calls do not enqueue duplicates.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                "DailyLogUpload",
                ExistingPeriodicWorkPolicy.UPDATE,
                dailyWorkRequest
            )
    }

}
