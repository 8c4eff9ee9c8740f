package com.belvivik.android.store.account

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.R
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.account.AccountKit.click
import com.belvivik.android.store.account.AccountKit.type
import com.belvivik.android.store.model.User
import com.belvivik.android.store.network.http.service.QuickReplyApi
import com.belvivik.android.store.util.UtilFile
import com.belvivik.android.store.waitUntil
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast

/** Quick replies, from the Account tab. */
@RunWith(RobolectricTestRunner::class)
class QuickReplyTest {
    companion object {
        @BeforeClass @JvmStatic fun cloud() { StubCloud.api }
    }

    @Before fun setUp() { User.signOut() }

    /** A user records a reply, picks a tone, names it (a blank name is refused), uploads it, then deletes an older one. */
    @Test fun recordNameUploadAndDeleteAnother() {
        AccountKit.signedIn()
        // A reply created through the API before the screen opens gives the list a known first
        // entry, which is deleted later.
        QuickReplyApi.createQuickReply("Old").blockingGet()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // the microphone hears a steady level (16-bit samples of 8000)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Bytes alternate by their distance from offset, so each read yields the same
                // sample pattern whatever its size, and it reports every requested byte as read.
                for (i in offset until offset + size) data[i] = if ((i - offset) % 2 == 0) 0x40 else 0x1f
                return size
            }
        })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateTo(3)
        waitUntil { main.findViewById<View>(R.id.quick_reply_item) != null }
        main.click(R.id.quick_reply_item)
        // Robolectric only records the started intent, so the test builds the activity from it by
        // hand.
        val screen = AccountKit.start(AccountKit.nextStarted(QuickReplyActivity::class.java.name)) as QuickReplyActivity
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The lambda rereads the adapter on each call, so the waits see the list as it changes.
        val replies = { (list.adapter as QuickReplyAdapter).data.map { it.name } }
        waitUntil { replies() == listOf("Old") }

        screen.click(R.id.navigation_bar_btn_right)
        // The add fragment is kept so its child fragment manager can be searched for the tone
        // picker.
        val add = screen.supportFragmentManager.findFragmentById(R.id.contentFrame) as AddReplyFragment
        // The same button starts and then stops the recording.
        screen.click(R.id.iconAction)
        val recording = File(UtilFile.getCacheSubdir(dirName = "reply"), "record_temp.wav")
        // The wait holds until the file has more than the 44-byte WAV header plus 3200 bytes, so
        // samples were written before recording stops.
        waitUntil { recording.length() > 44 + 3200 }
        screen.click(R.id.iconAction)
        screen.click(R.id.iconRight)
        waitUntil { add.childFragmentManager.findFragmentByTag("TonePicker")?.view != null }
        val picker = add.childFragmentManager.findFragmentByTag("TonePicker")!!.requireView()
        val tones = picker.findViewById<RecyclerView>(R.id.list_rv)
        waitUntil { tones.findViewHolderForAdapterPosition(1) != null }
        // Clicks the second tone row before continuing.
        tones.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        picker.findViewById<View>(R.id.action_continue).performClick()
        // Continuing from the picker shows step3, the naming step.
        waitUntil { screen.findViewById<View>(R.id.step3).isShown }

        screen.click(R.id.nameNext)
        // Clicking next with the name still blank is expected to give a toast; its text is read
        // from the toast view's message field.
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text
        assertEquals(screen.getString(StringResources.add_a_reply_tips), toast.toString())
        screen.type(R.id.nameVoice, "Back soon")
        screen.click(R.id.nameNext)
        // Saving returns contentFrame to QuickReplyFragment, and the list then has the new reply
        // after Old.
        waitUntil { screen.supportFragmentManager.findFragmentById(R.id.contentFrame) is QuickReplyFragment }
        waitUntil { replies() == listOf("Old", "Back soon") }
        val uploaded = URL(QuickReplyApi.fetchQuickReplies().blockingGet().data!!.single { it.name == "Back soon" }.downloadUrl).readBytes()
        // The upload must exceed the header plus 3200 bytes and hold a non-zero byte after the
        // header, so an empty or silent file fails.
        assertTrue(uploaded.size > 44 + 3200 && uploaded.drop(44).any { it != 0.toByte() })

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.removeBtn).performClick()
        AccountKit.confirmDialog()
        waitUntil { replies() == listOf("Back soon") }
        assertEquals(listOf("Back soon"), QuickReplyApi.fetchQuickReplies().blockingGet().data!!.map { it.name })
    }

    /** The phone turns while the tone picker shows: the add screen comes back without the picker. */
    @Test fun phoneTurnsWhileTheTonePickerShows() {
        AccountKit.signedIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateTo(3)
        waitUntil { main.findViewById<View>(R.id.quick_reply_item) != null }
        main.click(R.id.quick_reply_item)
        // Unlike the first test, the activity is built through a kept controller so it can be
        // recreated.
        val controller = Robolectric.buildActivity(QuickReplyActivity::class.java, AccountKit.nextStarted(QuickReplyActivity::class.java.name)).setup()
        val screen = controller.get()
        screen.click(R.id.navigation_bar_btn_right)
        val add = screen.supportFragmentManager.findFragmentById(R.id.contentFrame) as AddReplyFragment
        screen.click(R.id.iconAction)
        // Here any data past the 44-byte header is enough before moving on to the picker.
        waitUntil { File(UtilFile.getCacheSubdir(dirName = "reply"), "record_temp.wav").length() > 44 }
        screen.click(R.id.iconAction)
        screen.click(R.id.iconRight)
        waitUntil { add.childFragmentManager.findFragmentByTag("TonePicker")?.view != null }

        controller.recreate() // the phone turned
        // Idling runs the recreated activity's pending fragment work before the search.
        shadowOf(Looper.getMainLooper()).idle()
        // The picker is searched for among the child fragments of every top-level fragment.
        assertNull(controller.get().supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.firstOrNull { it is AddReplyTonePicker })
    }
}
