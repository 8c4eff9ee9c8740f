/*
 * Robolectric tests drive the help centre and the "work with" screens against the stub cloud
 * server. Before any test runs, the class setup points the help section, upload and Google Home
 * URLs at the stub through system properties. Each test signs in, builds the activity under test
 * and clicks a view. It then either replays the next started intent into a new activity and checks
 * what that activity loaded, or polls the stub's recorded state until the expected message or flag
 * shows up.
 */
package com.belvivik.android.store.account.help

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.account.HelpCenterActivity
import com.belvivik.android.store.base.FragmentContainerActivity
import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.store.signInAndLaunch
import com.belvivik.android.store.waitUntil
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import zendesk.chat.Chat
import zendesk.classic.messaging.MessagingActivity

@RunWith(RobolectricTestRunner::class)
class HelpTest {
    companion object {
        /**
         * These properties are set once per class, before any activity reads them, so URLs that
         * app code builds from them lead to the stub; each path is appended to the stub's base
         * URL.
         */
        @BeforeClass @JvmStatic
        fun cloud() {
            val url = StubCloud.api.url()
            System.setProperty("help.sections.url", url + "store/hc/sections/")
            System.setProperty("help.zendesk.upload.url", url + "api/v2/uploads.json")
            System.setProperty("help.google.home.url", url + "store/google-home")
        }
    }

    /**
     * This is a getter, not a stored field, so each access reads the stub's state again and checks
     * inside waitUntil see messages recorded after the test began.
     */
    private val state get() = StubCloud.api.state()

    /**
     * Layout binds holders on the looper, so the holder at this position may not exist yet; the
     * method waits until it does, and the second lookup's !! relies on that wait having ended.
     */
    private fun row(list: RecyclerView, position: Int): View {
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Hosts WorkWithFragment by class name in the generic container activity; setup() takes the
     * activity through create, start and resume.
     */
    private fun workWith(): FragmentContainerActivity = Robolectric.buildActivity(FragmentContainerActivity::class.java,
        Intent().putExtra(FragmentContainerActivity.KEY_FRAGMENT_CLASS, WorkWithFragment::class.java.name)).setup().get()

    /** A device model in the help centre opens its article section. */
    @Test
    fun helpCentreOpensDeviceSection() {
        signInAndLaunch()
        val help = Robolectric.buildActivity(HelpCenterActivity::class.java).setup().get()
        row(help.findViewById(ViewIds.deviceRv), 0).performClick()
        // Robolectric records started intents but does not launch them, so the intent is replayed
        // by hand into a WebViewActivity to see which URL its web view loads.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(help).nextStartedActivity).setup().get()
        assertEquals(StubCloud.api.url() + "store/hc/sections/17015880350105",
            shadowOf(page.findViewById<WebView>(ViewIds.webView)).lastLoadedUrl)
    }

    /** Live chat opens the support chat with the signed-in user as visitor. */
    @Test
    fun liveChatOpensMessaging() {
        val email = signInAndLaunch()
        val help = Robolectric.buildActivity(HelpCenterActivity::class.java).setup().get()
        help.findViewById<View>(ViewIds.liveCharRl).performClick()
        assertEquals(MessagingActivity::class.java.name, shadowOf(help).nextStartedActivity.component?.className)
        // The visitor email is read from the Chat singleton's provider configuration, which the
        // app is expected to fill from the signed-in account.
        assertEquals(email, Chat.INSTANCE.providersConfiguration?.visitorInfo?.email)
    }

    /** Contact us sends the message, with the app's metadata, to support. */
    @Test
    fun contactUsSendsMessage() {
        val email = signInAndLaunch()
        val help = Robolectric.buildActivity(HelpCenterActivity::class.java).setup().get()
        help.findViewById<View>(ViewIds.replaceTl).performClick()
        // The contact form appears only after the click is handled, so the test waits for its send
        // button before filling in the text.
        waitUntil { help.findViewById<View>(ViewIds.btn_send) != null }
        // The stub's message list is matched on exact content below, so the text carries the
        // signed-in email to set this message apart from ones sent by other tests.
        val text = "The chime is silent $email"
        help.findViewById<EditText>(ViewIds.et_content).setText(text)
        help.findViewById<View>(ViewIds.btn_send).performClick()
        waitUntil { state.messages.any { it["content"] == text } }
        val sent = state.messages.first { it["content"] == text }
        // Metadata is checked by substring on its string form, so these checks only match JSON
        // written without spaces around the colons.
        assertTrue(sent["metadata"].toString().contains("\"platform\":\"android\""))
        assertTrue(sent["metadata"].toString().contains("\"email\":\"$email\""))
    }

    /** Of two pictures added on Contact us, the one deleted from its tile is not sent with the message; the other is. */
    @Test
    fun contactUsLeavesOutDeletedAttachment() {
        signInAndLaunch()
        val help = Robolectric.buildActivity(HelpCenterActivity::class.java).setup().get()
        help.findViewById<View>(ViewIds.replaceTl).performClick()
        waitUntil { help.findViewById<View>(ViewIds.btn_send) != null }
        val tiles = help.findViewById<RecyclerView>(ViewIds.selectRv)
        // For index i, tile i is tapped, the file is filled with 600 copies of byte i so that the
        // two files differ, and the tile count must reach i + 2: for i = 0 that is 2, and for i =
        // 1 it is 3.
        val pictures = listOf("kept.jpg", "deleted.jpg").mapIndexed { i, name ->
            // A second passes before each tap: the picker takes a tap within 600 ms as a double tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            row(tiles, i).findViewById<View>(ViewIds.imgIv).performClick()
            // The gallery answers with the picture.
            val file = File(help.cacheDir, name).apply { writeBytes(ByteArray(600) { i.toByte() }) }
            // Calls the picker's result listener directly, as the gallery would after a pick, with
            // the file's path set as both path and realPath.
            SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(
                LocalMedia.generateLocalMedia(file.path, "image/jpeg").apply { realPath = file.path; fileName = file.name }))
            waitUntil { tiles.adapter!!.itemCount == i + 2 }
            file
        }
        row(tiles, 0).findViewById<View>(ViewIds.delIv).performClick()
        // One picture is deleted, so the count drops from 3 back to 2.
        waitUntil { tiles.adapter!!.itemCount == 2 }
        val text = "One picture after all ${pictures[0].name}"
        help.findViewById<EditText>(ViewIds.et_content).setText(text)
        help.findViewById<View>(ViewIds.btn_send).performClick()
        waitUntil { state.messages.any { it["content"] == text } }
        // The token is the one the stub recorded with the message; the file it names is fetched
        // back from the stub and compared byte for byte with the first picture.
        val token = state.messages.first { it["content"] == text }["upload_token"]
        val upload = URL(StubCloud.api.url() + "files/support/$token").readBytes()
        assertTrue("the sent upload token holds the kept picture", upload.contentEquals(pictures[0].readBytes()))
    }

    /** Work with → Alexa asks the server for the link, opens its sign-in page; the callback enables the skill. */
    @Test
    fun alexaLinking() {
        val email = signInAndLaunch()
        val list = workWith()
        list.findViewById<View>(ViewIds.alexaItem).performClick()
        val link = Robolectric.buildActivity(LinkAlexaActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        link.findViewById<View>(ViewIds.btn_agreen).performClick()
        // peekNextStartedActivity leaves the intent in place so that nextStartedActivity on the
        // next line can still take it; the agree click first waits on a server answer, hence the
        // polling.
        waitUntil { shadowOf(link).peekNextStartedActivity()?.component?.className == AlexaLinkWebViewActivity::class.java.name }
        val web = Robolectric.buildActivity(AlexaLinkWebViewActivity::class.java, shadowOf(link).nextStartedActivity).setup().get()
        val lwa = shadowOf(web.findViewById<WebView>(ViewIds.webView)).lastLoadedUrl
        assertTrue(lwa, lwa.startsWith(StubCloud.api.url() + "alexa/lwa?user="))

        // The callback is a VIEW intent carrying code and state query parameters, like the
        // redirect at the end of sign-in; a fresh LinkAlexaActivity handles it, then the stub's
        // user flag and the success fragment are awaited.
        val callback = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://account.store.example/alexa?code=c0de&state=s1"))
        val done = Robolectric.buildActivity(LinkAlexaActivity::class.java, callback).setup().get()
        waitUntil { state.user(email).alexaLinked }
        waitUntil { done.supportFragmentManager.fragments.any { it is LinkAlexaSuccessFragment } }
    }

    /** Work with → Google Home opens its how-to page. */
    @Test
    fun googleHomeHowTo() {
        signInAndLaunch()
        val list = workWith()
        list.findViewById<View>(ViewIds.googleHomeItem).performClick()
        val page = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertEquals(StubCloud.api.url() + "store/google-home", shadowOf(page.findViewById<WebView>(ViewIds.webView)).lastLoadedUrl)
    }
}
