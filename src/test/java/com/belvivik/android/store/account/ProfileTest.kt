package com.belvivik.android.store.account

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.belvivik.android.store.R
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.account.AccountKit.click
import com.belvivik.android.store.account.AccountKit.shown
import com.belvivik.android.store.account.AccountKit.type
import com.belvivik.android.store.account.profile.DeleteAccountFragment
import com.belvivik.android.store.account.profile.ModifyPasswordFragment
import com.belvivik.android.store.account.profile.ModifyUsernameFragment
import com.belvivik.android.store.account.profile.ProfileFragment
import com.belvivik.android.store.account.settings.LoginHistoryFragment
import com.belvivik.android.store.model.User
import com.belvivik.android.store.util.AppPreferences
import com.belvivik.android.store.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The profile screen the Account tab opens (user header). */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    companion object {
        @BeforeClass @JvmStatic fun cloud() { StubCloud.api }
    }

    @Before fun setUp() { User.signOut() }

    /** Signed out: the sign-in screen opens in a new task. */
    private fun assertBackAtSignIn() {
        // nextStarted idles the main looper while it waits, so the answer that ends the session
        // has been handled by the time the intent is checked.
        val intent = AccountKit.nextStarted("com.belvivik.android.store.base.FragmentContainerActivity")
        assertEquals(SignInFragment::class.java.name, intent.getStringExtra("fragment_class"))
        // The flag is tested with a mask, because other flags may be set alongside NEW_TASK.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertNull(User.current)
    }

    @Test fun signOut() {
        AccountKit.signedIn()
        // The stored credentials are captured now so their token can be probed after sign-out.
        val info = AppPreferences.user!!
        val screen = AccountKit.screen(ProfileFragment::class.java)
        screen.click(R.id.btn_sign_out)
        AccountKit.confirmDialog()
        assertBackAtSignIn()
        assertEquals(1008, AccountKit.profileError(info))
    }

    @Test fun changeUsername() {
        val email = AccountKit.signedIn()
        val screen = AccountKit.screen(ProfileFragment::class.java)
        screen.click(R.id.item_username)
        // Clicking swaps the container's fragment; waiting on shown() lets the transaction run
        // before the fields are typed into.
        waitUntil { screen.shown() is ModifyUsernameFragment }
        screen.type(R.id.username_et, "Bob")
        screen.click(R.id.save_btn)
        waitUntil { screen.shown() is ProfileFragment }
        assertEquals("Bob", StubCloud.api.state().user(email).username)
        assertEquals("Bob", User.current!!.username)
    }

    @Test fun changePasswordSignsOut() {
        val email = AccountKit.signedIn()
        val screen = AccountKit.screen(ProfileFragment::class.java)
        screen.click(R.id.item_modify_password)
        waitUntil { screen.shown() is ModifyPasswordFragment }
        // The first field takes the current password; the next two take the same new password.
        screen.type(R.id.et_old_password_1, AccountKit.PASSWORD)
        screen.type(R.id.et_old_password_2, "newpassword9")
        screen.type(R.id.et_new_password, "newpassword9")
        screen.click(R.id.btn_save)
        // A successful change ends the session, so the sign-in screen is expected.
        assertBackAtSignIn()
        assertEquals("newpassword9", StubCloud.api.state().user(email).password)
    }

    @Test fun wrongCurrentPasswordKeepsTheAccount() {
        val email = AccountKit.signedIn()
        val screen = AccountKit.screen(ProfileFragment::class.java)
        screen.click(R.id.item_modify_password)
        waitUntil { screen.shown() is ModifyPasswordFragment }
        screen.type(R.id.et_old_password_1, "not-the-password")
        screen.type(R.id.et_old_password_2, "newpassword9")
        screen.type(R.id.et_new_password, "newpassword9")
        screen.click(R.id.btn_save)
        // The toast's arrival shows the refused request has come back, so the checks below see the
        // final state.
        waitUntil { ShadowToast.getTextOfLatestToast() == "The current password is incorrect" }
        assertEquals(AccountKit.PASSWORD, StubCloud.api.state().user(email).password)
        assertEquals(email, User.current!!.email)
    }

    @Test fun loginHistoryAndSignOutAllDevices() {
        val email = AccountKit.signedIn()
        // A second login for the same account yields another token, so the history shows two
        // entries: this one and the one from signedIn.
        val other = AccountKit.userInfo(email) // a second device
        val screen = AccountKit.screen(ProfileFragment::class.java)
        screen.click(R.id.item_login_history)
        waitUntil { screen.shown() is LoginHistoryFragment }
        waitUntil { screen.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount == 2 }
        screen.click(R.id.btn_sign_out_all)
        AccountKit.confirmDialog()
        assertBackAtSignIn()
        // Signing out all devices must also void the other login's token, which this app never
        // stored.
        assertEquals(1008, AccountKit.profileError(other))
    }

    @Test fun deleteAccount() {
        val email = AccountKit.signedIn()
        val screen = AccountKit.screen(ProfileFragment::class.java)
        screen.click(R.id.delete_account)
        waitUntil { screen.shown() is DeleteAccountFragment }
        screen.type(R.id.et_password, AccountKit.PASSWORD)
        screen.click(R.id.btn_save)
        // The password is sent only after this confirmation dialog.
        AccountKit.confirmDialog()
        assertBackAtSignIn()
        assertNull(StubCloud.api.state().user(email))
    }
}
