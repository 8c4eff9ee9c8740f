/*
 * A WorkManager job that, when a user is stored, tags SentryReporter with that user. It then sends
 * every file in the LogUtils log directory as attachments to one AppLogs capture and deletes the
 * directory.
 */
package com.belvivik.android.store.util

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.model.User

class LogUploadWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        // With no user stored, nothing is uploaded, yet the work still reports success.
        val info = AppPreferences.user ?: return Result.success()
        SentryReporter.setUser(User(info))
        val logList = FileUtils.listFilesInDir(LogUtils.getConfig().getDir())!!
        if (logList.isNotEmpty()) {
            SentryReporter.capture(
                "AppLogs",
                attachments = logList
            )
            FileUtils.delete(LogUtils.getConfig().getDir())
        }
        return Result.success()
    }
}
