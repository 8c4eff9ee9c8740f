package com.belvivik.android.store.account

import android.content.Intent
import android.provider.Settings
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.R
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.account.AccountKit.click
import com.belvivik.android.store.account.profile.ProfileFragment
import com.belvivik.android.store.model.User
import com.belvivik.android.store.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The Account tab of MainActivity: profile entry, app update check, app permissions. */
@RunWith(RobolectricTestRunner::class)
class AccountTabTest {
    companion object {
        @BeforeClass @JvmStatic fun cloud() { StubCloud.api }
    }

    /**
     * Starting signed out keeps a user stored by an earlier test in this JVM out of this one.
     */
    @Before fun setUp() { User.signOut() }

    @Test fun accountTabItems() {
        AccountKit.signedIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateTo(3)
        // The tab's views exist only after navigation, so the test polls for user_vg while idling
        // the main looper.
        waitUntil { main.findViewById<android.view.View>(R.id.user_vg) != null }

        main.click(R.id.user_vg)
        val profile = AccountKit.nextStarted("com.belvivik.android.store.base.FragmentContainerActivity")
        assertEquals(ProfileFragment::class.java.name, profile.getStringExtra("fragment_class"))

        main.click(R.id.check_update_item)
        // The store intent names no component, so it is matched by action instead of class name.
        val market = AccountKit.nextStartedWhere { it.action == Intent.ACTION_VIEW }
        assertEquals("market://details?id=${main.packageName}", market.dataString)

        main.click(R.id.appPermissionsItem)
        val permissions = AccountKit.nextStartedWhere { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        assertEquals("package:${main.packageName}", permissions.dataString)
    }
}
