package com.belvivik.android.store.account

import android.app.Activity
import android.os.Looper
import com.belvivik.android.store.LaunchActivity
import com.belvivik.android.store.R
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.tops
import com.belvivik.android.store.account.AccountKit.click
import com.belvivik.android.store.account.AccountKit.shown
import com.belvivik.android.store.account.AccountKit.type
import com.belvivik.android.store.base.FragmentContainerActivity
import com.belvivik.android.store.model.User
import com.belvivik.android.store.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Sign in (and sign up, reset), from the launcher with no stored user. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    companion object {
        /**
         * MainActivity's class name, matched against the component of started intents.
         */
        const val MAIN = "com.belvivik.android.store.MainActivity"

        @BeforeClass @JvmStatic fun cloud() { StubCloud.api }
    }

    @Before fun setUp() { User.signOut() }

    /** The sign-in screen, as LaunchActivity opens it. */
    private fun signInScreen(): Activity {
        // LaunchActivity is set up only so it starts the sign-in intent; the activity itself is
        // not kept.
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        return AccountKit.start(AccountKit.nextStarted("com.belvivik.android.store.base.FragmentContainerActivity"))
    }

    private fun Activity.signIn(email: String, password: String = AccountKit.PASSWORD) {
        type(R.id.email_et, email)
        type(R.id.password_et, password)
        click(R.id.sign_in_btn)
    }

    /** Types the code into the verify-email screen once it is shown. */
    private fun Activity.enterCode(code: () -> String?) {
        waitUntil { shown() is VerifyEmailFragment }
        type(R.id.captcha_et, code()!!)
    }

    @Test fun signInOpensMain() {
        val email = AccountKit.account()
        val screen = signInScreen()
        // The screen reads from the top: the title, then the email field, then the Sign in button.
        val y = screen.tops(R.id.sign_in, R.id.email_et, R.id.sign_in_btn)
        // Screen y grows downward, so each top must be larger than the one before; the message
        // prints the tops on failure.
        assertTrue("tops $y", y[0] < y[1] && y[1] < y[2])
        screen.signIn(email)
        AccountKit.nextStarted(MAIN)
        assertEquals(email, User.current!!.email)
    }

    @Test fun signInScreenShowsOnceWhenThePhoneTurns() {
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val intent = AccountKit.nextStarted("com.belvivik.android.store.base.FragmentContainerActivity")
        val controller = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup()
        // Exactly one SignInFragment must remain after the recreate, with no second copy added on
        // top of the restored one.
        controller.recreate() // the phone turned
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is SignInFragment })
    }

    @Test fun wrongPasswordShowsServerMessage() {
        val email = AccountKit.account()
        signInScreen().signIn(email, "wrong-password")
        // A refused sign-in is expected to show this toast and leave no current user.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Incorrect email or password" }
        assertNull(User.current)
    }

    @Test fun unverifiedAccountVerifiesEmailFirst() {
        val email = AccountKit.account(verified = false)
        val screen = signInScreen()
        screen.signIn(email)
        screen.enterCode { StubCloud.api.state().verificationCode(email) }
        // After verification an unverified account goes on to choosing a user name, not to
        // MainActivity.
        waitUntil { screen.shown() is CreateUsernameFragment }
        assertTrue(StubCloud.api.state().user(email).verified)
        assertEquals(email, User.current!!.email)
    }

    @Test fun twoFactorCodeSignsIn() {
        val email = AccountKit.account(twoFactor = true)
        val screen = signInScreen()
        screen.signIn(email)
        screen.enterCode { StubCloud.api.state().twoFactorCode(email) }
        AccountKit.nextStarted(MAIN)
        assertEquals(email, User.current!!.email)
    }

    /** Sign up, verify the e-mailed code, choose a user name. */
    @Test fun signUpVerifyAndChooseUsername() {
        val email = AccountKit.newEmail()
        val screen = signInScreen()
        screen.click(R.id.sign_up_btn)
        waitUntil { screen.shown() is SignUpFragment }
        screen.type(R.id.email_et, email)
        screen.type(R.id.password_et, AccountKit.PASSWORD)
        // This button id, which opened SignUpFragment, now submits that fragment's form.
        screen.click(R.id.sign_up_btn)
        screen.enterCode { StubCloud.api.state().verificationCode(email) }
        waitUntil { screen.shown() is CreateUsernameFragment }
        screen.type(R.id.et_username, "Alice")
        screen.click(R.id.btn_save)
        AccountKit.nextStarted(MAIN)
        assertEquals("Alice", StubCloud.api.state().user(email).username)
        assertEquals("Alice", User.current!!.username)
    }

    /** The reset mail is requested for the typed address. */
    @Test fun forgottenPasswordSendsResetMail() {
        val email = AccountKit.account()
        val screen = signInScreen()
        screen.click(R.id.reset_password_btn)
        waitUntil { screen.shown() is ResetPasswordFragment }
        screen.type(R.id.email_et, email)
        screen.click(R.id.reset_btn)
        waitUntil { StubCloud.api.state().user(email).resetCode != null }
        AccountKit.confirmDialog()
        // Confirming the dialog is expected to leave the reset screen.
        waitUntil { screen.shown() !is ResetPasswordFragment }
    }
}
