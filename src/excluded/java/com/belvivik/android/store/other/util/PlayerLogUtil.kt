/*
 * Holds the player and media log paths in the Log directory. It adds the player log as a Sentry
 * attachment, and ten seconds after an upload request it deletes that log file if it exists.
 */
package com.belvivik.android.store.other.util

import com.belvivik.android.wuuklib.util.UtilFile
import io.sentry.Attachment
import io.sentry.Scope
import io.sentry.Sentry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.d
import kotlinx.coroutines.delay
import java.io.File

object PlayerLogUtil {
    private var logPath: String = UtilFile.getDirectoryPath(dirName = "Log") + "/player.log"
    val mediaLogPath: String = UtilFile.getDirectoryPath(dirName = "Log") + "/wkmedia.log"
    /**
     * Built once from logPath's initial value, so a later change to logPath would not change the
     * attached file.
     */
    private val sentryFileLog: Attachment = Attachment(logPath)

    fun attachLogFile(scope: Scope) {
        scope.addAttachment(sentryFileLog)
        Sentry.h("PlayerLog")
    }

    fun logUpload() {
        Sentry.A { scope -> attachLogFile(scope) }
        // Removes the player log shortly after it has been handed over
        GlobalScope.d(Dispatchers.b()) {
            delay(10000)
            val logFile = File(logPath)
            if (logFile.exists()) {
                logFile.delete()
            }
        }
    }
}
