/*
 * Wraps Sentry for the app. init reads the DSN from Configuration.current once, so the
 * configuration must be loaded before init runs. setUser maps the app user onto Sentry's user
 * record or clears it. capture builds a message event by hand, adds optional tags, breadcrumbs, a
 * stack trace and file attachments, and sends it.
 */
package com.belvivik.android.store.util

import android.content.Context
import com.blankj.utilcode.util.ThrowableUtils
import com.belvivik.android.store.model.Configuration
import com.belvivik.android.store.model.User
import io.sentry.Attachment
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.protocol.Message
import io.sentry.IScope
import java.io.File

object SentryReporter {

    fun init(context: Context) {
        SentryAndroid.init(context) { options ->
            configureOptions(options)
        }
    }

    fun setUser(user: User?) {
        if (user != null) {
            Sentry.setUser(io.sentry.protocol.User().apply {
                id = user.id
                email = user.email
                username = user.username
            })
        } else {
            Sentry.setUser(null)
        }
    }

    private fun configureOptions(options: SentryAndroidOptions) {
        options.dsn = Configuration.current.sentryDsn
        options.environment = "release"
        // For version name 2.1.0 and version code 45 this gives "release-2.1.0-45".
        options.release = "release-${com.blankj.utilcode.util.AppUtils.getAppVersionName()}-${com.blankj.utilcode.util.AppUtils.getAppVersionCode()}"
    }

    fun capture(
        message: String,
        throwable: Throwable? = null,
        tags: Map<String, String> = emptyMap(),
        breadcrumbs: Map<String, String> = emptyMap(),
        attachments: List<File> = emptyList(),
        level: SentryLevel = SentryLevel.INFO
    ) {
        val sentryEvent = SentryEvent()
        sentryEvent.level = level
        sentryEvent.message = Message()

        val sentryMessage = sentryEvent.message
        sentryMessage?.formatted = message
        // The fingerprint is the message text alone, so Sentry groups all events with the same
        // message into one issue whatever their tags or throwable.
        sentryEvent.fingerprints = listOf(message)

        sentryEvent.tags = tags
        // Each map entry becomes one breadcrumb with the key as category and the value as text, at
        // the event's level; the list replaces the event's breadcrumbs.
        sentryEvent.breadcrumbs = breadcrumbs.map {
            Breadcrumb().apply {
                this.level = level
                category = it.key
                this.message = it.value
            }
        }

        throwable?.let {
            sentryEvent.addBreadcrumb(Breadcrumb().apply {
                category = "stackTrace"
                // The throwable is sent as breadcrumb text, not as an exception, and each
                // lowercase "password" in that text becomes "pwd".
                this.message = ThrowableUtils.getFullStackTrace(it).replace("password", "pwd")
            })
        }

        // The attachments are added in this call's scope callback, so they go with this one event
        // only.
        Sentry.captureEvent(sentryEvent) {
            addAttachments(attachments, it)
        }
    }

    private fun addAttachments(
        attachments: List<File>,
        scope: IScope
    ) {
        // Files failing the FileUtils.isFileExists check are skipped. Each remaining file is read fully into
        // memory.
        attachments.forEach { file ->
            if (com.blankj.utilcode.util.FileUtils.isFileExists(file)) {
                scope.addAttachment(
                    Attachment(file.readBytes(), file.name)
                )
            }
        }
    }

}
