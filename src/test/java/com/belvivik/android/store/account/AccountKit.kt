package com.belvivik.android.store.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.base.FragmentContainerActivity
import com.belvivik.android.store.model.User
import com.belvivik.android.store.model.UserInfo
import com.belvivik.android.store.model.UserProfile
import com.belvivik.android.store.network.http.service.AccountApi
import com.belvivik.android.store.waitUntil
import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Helpers of the account tests: stand-in accounts, the screens the app starts, views. */
object AccountKit {
    const val PASSWORD = "password123"

    fun newEmail() = "acc${System.nanoTime()}@example.com"

    /** A new account on the stand-in. */
    fun account(verified: Boolean = true, twoFactor: Boolean = false): String =
        newEmail().also { StubCloud.api.state().addUser(it, PASSWORD, verified).twoFactor = twoFactor }

    /** The stored user the app keeps after its own sign-in (login endpoint, as SignInFragment builds it). */
    fun userInfo(email: String, ageMs: Long = 0): UserInfo {
        val info = AccountApi.login(email, PASSWORD).blockingGet().data!!
        return UserInfo(info.id, info.token, UserProfile(email, info.username), info.mqtt!!,
            System.currentTimeMillis() - ageMs)
    }

    /** A new verified account, signed in through User.signIn. */
    fun signedIn(): String = account().also { User.signIn(userInfo(it)) }

    /** The next activity the app starts (waits for it), checked against the class name. */
    fun nextStarted(className: String): Intent = nextStartedWhere { it.component?.className == className }

    /** The first activity started (in order) that matches, taken off the list of started ones. */
    fun nextStartedWhere(matches: (Intent) -> Boolean): Intent {
        val app = RuntimeEnvironment.getApplication()
        if (startedBy !== app) { started.clear(); startedBy = app }
        var found: Intent? = null
        waitUntil {
            // Robolectric hands out the newest first
            started += generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()
            found = started.firstOrNull(matches)?.also { started.remove(it) }
            found != null
        }
        return found!!
    }

    private val started = mutableListOf<Intent>()
    private var startedBy: Any? = null

    /** The intent the program uses to open a fragment screen (FragmentContainerActivity). */
    fun screen(fragment: Class<*>): FragmentContainerActivity = Robolectric.buildActivity(
        FragmentContainerActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtra("fragment_class", fragment.name).putExtra("arguments", null as Bundle?)
    ).setup().get()

    fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** The fragment shown in the container, once the transaction ran. */
    fun Activity.shown(): Any? {
        waitUntil { true }
        return (this as AppCompatActivity).supportFragmentManager.findFragmentById(com.belvivik.android.store.R.id.content_frame)
    }

    /** Presses the positive button of the dialog on screen. */
    fun confirmDialog() {
        // a loading HUD that still shows has no positive button: wait for the dialog that has one
        waitUntil { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.takeIf { it.isShowing }?.getActionButton(WhichButton.POSITIVE)?.text?.isNotEmpty() == true }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
    }

    /** The error code the stand-in answers to a profile read with this token (null: accepted). */
    fun profileError(info: UserInfo): Int? {
        val c = URL(StubCloud.api.url() + "user/${info.id}/profile").openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer ${info.token}")
        val body = c.inputStream.bufferedReader().readText()
        return Regex("\"code\"\\s*:\\s*(\\d+)").find(body)?.groupValues?.get(1)?.toInt()
    }
}
