/*
 * Starts LaunchActivity under Robolectric against the stub cloud, with or without a user stored in
 * AppPreferences, and checks which screen it opens next and which token ends up current and
 * stored. The stored user's token age picks the path: a fresh token goes straight to MainActivity,
 * one past seven days is refreshed first, and a refresh the server refuses still reaches
 * MainActivity before the app signs out and shows sign-in.
 */
package com.belvivik.android.store

import com.belvivik.android.store.account.AccountKit
import com.belvivik.android.store.account.SignInFragment
import com.belvivik.android.store.model.User
import com.belvivik.android.store.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The launcher activity with and without a stored user. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    companion object {
        private const val MAIN = "com.belvivik.android.store.MainActivity"
        /**
         * One day in milliseconds, 86,400,000; ageMs = 8 * DAY gives 691,200,000, one day past the
         * seven-day limit the refresh test names.
         */
        private const val DAY = 24 * 3600 * 1000L

        /**
         * Reads StubCloud.api once before any test so the stub cloud exists for the whole class.
         */
        @BeforeClass @JvmStatic fun cloud() { StubCloud.api }
    }

    /**
     * Each test starts with no current user, so a user set by an earlier test cannot change which
     * screen opens.
     */
    @Before fun setUp() { User.signOut() }

    @Test fun storedUserWithFreshTokenOpensMain() {
        val info = AccountKit.userInfo(AccountKit.account())
        AppPreferences.user = info
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        AccountKit.nextStarted(MAIN)
        assertEquals(info.token, User.current!!.token)
        assertEquals(null, AccountKit.profileError(info))
    }

    @Test fun tokenOlderThanSevenDaysIsRefreshedFirst() {
        val old = AccountKit.userInfo(AccountKit.account(), ageMs = 8 * DAY)
        AppPreferences.user = old
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        AccountKit.nextStarted(MAIN)
        // The refresh produced a new token, and that token was written back to AppPreferences too.
        assertNotEquals(old.token, User.current!!.token)
        assertEquals(User.current!!.token, AppPreferences.user!!.token)
        // the old token was swapped on the server
        assertEquals(1008, AccountKit.profileError(old))
    }

    @Test fun noStoredUserOpensSignIn() {
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val intent = AccountKit.nextStarted("com.belvivik.android.store.base.FragmentContainerActivity")
        assertEquals(SignInFragment::class.java.name, intent.getStringExtra("fragment_class"))
    }

    /** Expired on the server: the refresh fails, the app goes on with the old token, and the first 1008 signs it out. */
    @Test fun expiredTokenEndsInSignIn() {
        val old = AccountKit.userInfo(AccountKit.account(), ageMs = 8 * DAY)
        AppPreferences.user = old
        // Expires tokens on the stub server after the user is stored, so the refresh made at
        // launch fails.
        StubCloud.api.state().expireTokens()
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        AccountKit.nextStarted(MAIN)
        // MainActivity opens first with the old token; sign-in comes only after that token is
        // rejected.
        val intent = AccountKit.nextStarted("com.belvivik.android.store.base.FragmentContainerActivity")
        assertEquals(SignInFragment::class.java.name, intent.getStringExtra("fragment_class"))
        assertNull(User.current)
        assertNull(AppPreferences.user)
    }
}
