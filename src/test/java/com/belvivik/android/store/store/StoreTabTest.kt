/*
 * Drives the store tab under Robolectric. signInAndLaunch signs a fresh user into StubCloud and
 * starts LaunchActivity. The test then waits until Configuration.current enables the store, builds
 * MainActivity, taps the store tab and polls until the list fills. Clicking the first product must
 * start StoreWebViewActivity. The test builds that activity from the recorded intent and checks
 * the URL it loaded and the layout of its head bar.
 */
package com.belvivik.android.store.store

import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.Configuration
import com.belvivik.android.store.waitUntil
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreTabTest {
    companion object {
        @BeforeClass @JvmStatic
        fun cloud() {
            // Only touches StubCloud.api, so whatever its first use sets up happens once, before
            // any test in the class runs.
            StubCloud.api
        }
    }

    /** The store tab lists the shop's products; a product opens its store page. */
    @Test
    fun storeTabListsProductsAndOpensTheirPage() {
        signInAndLaunch()
        // Waiting here keeps MainActivity from being built before Configuration.current turns the
        // store on.
        waitUntil { Configuration.current.isEnableStore }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(ViewIds.navigation_store).performClick()
        // The list fills asynchronously, so the test polls until the adapter reports two items.
        waitUntil { main.findViewById<RecyclerView>(ViewIds.rv)?.adapter?.itemCount == 2 }
        val list = main.findViewById<RecyclerView>(ViewIds.rv)
        // A holder for position 0 exists only after layout, so the click waits for it.
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // Robolectric does not launch started activities by itself, so the page is built from the
        // intent the click recorded on MainActivity's shadow.
        val page = Robolectric.buildActivity(StoreWebViewActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(StubCloud.api.url() + "store/indoor-camera", shadowOf(page.findViewById<WebView>(ViewIds.webView)).lastLoadedUrl)
        // the head bar is one row at the top: back, title and refresh side by side
        val bar = page.findViewById<View>(ViewIds.headBarRoot)
        val row = listOf(ViewIds.hbBack, ViewIds.hbTitle, ViewIds.hbRefresh).map { page.findViewById<View>(it) }
        // Each view's vertical centre, measured in its parent, must equal half the bar's height.
        // With a 48 px bar all three centres must be 24, which holds only when they sit in one
        // row.
        assertEquals(List(3) { bar.height / 2 }, row.map { (it.top + it.bottom) / 2 })
    }
}
