/*
 * Robolectric tests cover the cloud-storage subscription flows against the stub cloud. One test
 * starts a trial from the Account tab; others buy through the default Play client and through
 * PaidBillingClient, which is swapped in via BillingClient.factory; the last assigns a bought plan
 * to a device. The factory present when each test instance is built is put back after every test,
 * so a swapped client does not carry over into later tests. Outcomes are read from toasts, started
 * intents, the stub's device status and the server's platform config.
 */
package com.belvivik.android.store.account.subscription

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.account.SubscriptionActivity
import com.belvivik.android.store.base.FragmentContainerActivity
import com.belvivik.android.store.network.http.service.PurchaseApi
import com.belvivik.android.store.store.signInAndLaunch
import com.belvivik.android.store.util.GooglePay
import com.belvivik.android.store.waitUntil
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    companion object {
        @BeforeClass @JvmStatic
        fun cloud() {
            System.setProperty("store.buy.cloud.url", StubCloud.api.url() + "store/app_buy_cloud?platform=android")
        }
    }

    private val state get() = StubCloud.api.state()
    private val app = RuntimeEnvironment.getApplication()
    private val unpaid = BillingClient.factory

    @After
    fun unpaidAgain() {
        BillingClient.factory = unpaid
    }

    /**
     * Builds a serial from "SN" and the first 8 characters of a random UUID, for example
     * "SN3f9a1c2e", registers it for the user with type 4 and the name "Backyard", and returns the
     * serial.
     */
    private fun ownDevice(email: String) = "SN${UUID.randomUUID().toString().take(8)}".also { state.addDevice(email, it, 4, "Backyard") }

    /**
     * Only row 0 is used, because these tests own one device; the method waits for its holder to
     * be bound before looking up the child view.
     */
    private fun rowChild(list: RecyclerView, id: Int): View {
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        return list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(id)
    }

    /**
     * Blocks on the platform config request; tests treat a null transaction_id as no purchase
     * having been created on the server.
     */
    private fun transactionId() = PurchaseApi.fetchPlatformConfig("android").blockingGet().data!!.cloud_service.transaction_id

    /**
     * A bare activity is needed as the starting context; the intent that start() records is
     * replayed into the buy screen.
     */
    private fun openBuyScreen(): BuyCloudStorageActivity {
        val from = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        BuyCloudStorageActivity.start(from, "", 0)
        return Robolectric.buildActivity(BuyCloudStorageActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }

    /**
     * The factory lambda stores the client it builds, so client!! only succeeds if
     * initBillingClient has called the factory by the time it returns.
     */
    private fun paidPlay(): PaidBillingClient {
        var client: PaidBillingClient? = null
        BillingClient.factory = BillingClient.Factory { _, listener -> PaidBillingClient(listener).also { client = it } }
        GooglePay.initBillingClient(app)
        return client!!
    }

    /** From the Account tab a user sees the trial offer for a device and starts it. */
    @Test
    fun startingATrialFromTheAccountTab() {
        val sn = ownDevice(signInAndLaunch())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateTo(3)
        waitUntil { main.findViewById<View>(ViewIds.subscription_item) != null }
        main.findViewById<View>(ViewIds.subscription_item).performClick()
        val screen = Robolectric.buildActivity(SubscriptionActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val trials = screen.findViewById<RecyclerView>(ViewIds.trialRv)
        // One owned device gives exactly one trial row.
        waitUntil { trials.adapter?.itemCount == 1 }

        assertTrue(rowChild(trials, ViewIds.startTrialTv).isShown)
        rowChild(trials, ViewIds.startTrialTv).performClick()
        // Both the stub's device status and the row's in-trial label must change before the start
        // button is checked as hidden.
        waitUntil { state.device(sn).subStatus == 2 && rowChild(trials, ViewIds.inTrialTv).isShown }
        assertTrue(!rowChild(trials, ViewIds.startTrialTv).isShown)
    }

    /** With the billing stand-in: the plan page opens, the server gets the intent, Play answers unpaid, nothing is bought. */
    @Test
    fun buyingThroughUnpaidPlayDoesNotComplete() {
        ownDevice(signInAndLaunch())
        val screen = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        waitUntil { screen.findViewById<RecyclerView>(ViewIds.trialRv).adapter?.itemCount == 1 }
        screen.findViewById<View>(ViewIds.cloudServiceCl).performClick()
        val buy = Robolectric.buildActivity(BuyCloudStorageActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        assertEquals(StubCloud.api.url() + "store/app_buy_cloud?platform=android",
            shadowOf(buy.findViewById<WebView>(ViewIds.webView)).lastLoadedUrl)

        buy.pay("""{"product_id":"cloud_storage_2"}""")
        // The expected toast is the tips string formatted with ITEM_UNAVAILABLE, the code the
        // default client gives in this flow.
        waitUntil { ShadowToast.getTextOfLatestToast() == buy.getString(StringResources.buy_cloud_storage_tips1).format(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) }
        assertNull(transactionId())
        assertTrue(!buy.isFinishing)
    }

    /** Rule: Play is not asked for the product until the server has accepted the purchase intent. */
    @Test
    fun playIsNotQueriedWithoutPurchaseIntent() {
        signInAndLaunch()
        val play = paidPlay()
        val buy = openBuyScreen()
        // An empty product id: the server is expected to refuse the intent, so the toast carries
        // ERROR and Play's detail counter stays at 0.
        buy.pay("""{"product_id":""}""")
        waitUntil { ShadowToast.getTextOfLatestToast() == buy.getString(StringResources.buy_cloud_storage_tips1).format(BillingClient.BillingResponseCode.ERROR) }
        assertEquals(0, play.detailQueries)
        assertNull(transactionId())
    }

    /** Paid (test-side Play client): the purchase is acknowledged, created on the server, then the plan is set to cover a device. */
    @Test
    fun paidPurchaseGoesThroughServerThenPlanCoversChosenDevice() {
        val sn = ownDevice(signInAndLaunch())
        val play = paidPlay()
        val buy = openBuyScreen()
        buy.pay("""{"product_id":"cloud_storage_2"}""")
        // The buy screen finishing marks the end of the flow; after that there is exactly one
        // acknowledgment and the server has a transaction id.
        waitUntil { buy.isFinishing }
        assertEquals(1, play.acknowledged)
        assertNotNull(transactionId())

        val next: Intent = shadowOf(buy).nextStartedActivity
        assertEquals(ChangeCloudServiceFragment::class.java.name, next.getStringExtra(FragmentContainerActivity.KEY_FRAGMENT_CLASS))
        val choose = Robolectric.buildActivity(FragmentContainerActivity::class.java, next).setup().get()
        val devices = choose.findViewById<RecyclerView>(ViewIds.deviceListRv)
        waitUntil { devices.adapter?.itemCount == 1 }
        // An item count of 1 does not mean the row is laid out, so the test also waits for its
        // holder before clicking it.
        waitUntil { devices.findViewHolderForAdapterPosition(0) != null }
        devices.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The action-bar title confirms the chosen device; the stub's device status is then polled
        // until it reaches 4.
        choose.findViewById<View>(ViewIds.hbActionTitle).performClick()
        waitUntil { state.device(sn).subStatus == 4 }
    }
}
