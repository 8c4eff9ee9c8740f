package com.belvivik.android.store.account

import android.content.Intent
import android.widget.CompoundButton
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.blankj.utilcode.util.PathUtils
import com.belvivik.android.store.R
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.account.AccountKit.click
import com.belvivik.android.store.account.settings.SettingsFragment
import com.belvivik.android.store.model.User
import com.belvivik.android.store.service.CallForegroundService
import com.belvivik.android.store.waitUntil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** General settings, opened from the Account tab's settings item. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    companion object {
        @BeforeClass @JvmStatic fun cloud() { StubCloud.api }
    }

    @Before fun setUp() { User.signOut() }

    @Test fun switchesReachTheServer() {
        val user = StubCloud.api.state().user(AccountKit.signedIn())
        val screen = AccountKit.screen(SettingsFragment::class.java)
        screen.click(R.id.sw_push_notification)
        screen.click(R.id.sw_2fc)
        // The new account starts with two-factor off, so these clicks give push off and two-factor
        // on in the record.
        waitUntil { !user.allowPush && user.twoFactor }
        // the app takes the server's answer on its main thread, after the server has changed
        waitUntil { !User.current!!.isPushNotificationEnabled }

        // doorbell-call notification: off at once, on after the confirmation, with the call service
        screen.click(R.id.sw_call_notification)
        waitUntil { !user.allowCall }
        screen.click(R.id.sw_call_notification)
        AccountKit.confirmDialog()
        waitUntil { user.allowCall }
        var started: Intent? = null
        // The service start is polled for inside the wait rather than read once.
        waitUntil { started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService; started != null }
        assertEquals(CallForegroundService::class.java.name, started!!.component!!.className)
    }

    /** Cancelling the confirmation for doorbell-call notification leaves the account's setting as it is. */
    @Test fun cancelledCallNotificationSendsNothing() {
        val user = StubCloud.api.state().user(AccountKit.signedIn())
        val screen = AccountKit.screen(SettingsFragment::class.java)
        screen.click(R.id.sw_call_notification)
        waitUntil { !user.allowCall && !User.current!!.isCallNotificationEnabled }
        // turned on again from another phone, while this screen still shows it off
        user.allowCall = true
        screen.click(R.id.sw_call_notification)
        // This waits for a showing MaterialDialog with a negative button, past any loading HUD, as
        // confirmDialog does for the positive one.
        waitUntil { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.takeIf { it.isShowing }?.getActionButton(WhichButton.NEGATIVE)?.text?.isNotEmpty() == true }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.NEGATIVE).performClick()
        // Once the dialog has closed, the switch must still be off and the record untouched.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == false }
        assertFalse(screen.findViewById<CompoundButton>(R.id.sw_call_notification).isChecked)
        assertTrue(user.allowCall)
    }

    @Test fun clearCache() {
        AccountKit.signedIn()
        // A 2048-byte file in the internal cache gives the clear-cache action something to delete.
        val file = File(PathUtils.getInternalAppCachePath(), "old.bin").apply { writeBytes(ByteArray(2048)) }
        val screen = AccountKit.screen(SettingsFragment::class.java)
        screen.click(R.id.v_cache)
        AccountKit.confirmDialog()
        waitUntil { !file.exists() }
    }
}
