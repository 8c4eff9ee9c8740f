package com.belvivik.android.store.account

import android.webkit.WebView
import com.belvivik.android.store.R
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.account.AccountKit.click
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** About (from the Account tab) opens the legal pages in the app's web view. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    companion object {
        @BeforeClass @JvmStatic fun cloud() { StubCloud.api }
    }

    @Test fun legalPagesOpenInWebView() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.click(R.id.termsItme)
        // nextStarted removes the intent from AccountKit's list, so the later wait for the same
        // class finds the facial-policy intent.
        val web = AccountKit.start(AccountKit.nextStarted("com.belvivik.android.store.base.WebViewActivity"))
        assertEquals("https://account.shop.example/policy", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        about.click(R.id.facialItme)
        val facial = AccountKit.nextStarted("com.belvivik.android.store.base.WebViewActivity")
        assertEquals("https://account.shop.example/facerec_policy", facial.getStringExtra("URL"))
    }
}
