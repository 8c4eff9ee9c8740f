package com.belvivik.android.store.devices

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.R
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.User
import com.belvivik.android.store.model.UserInfo
import com.belvivik.android.store.model.UserProfile
import com.belvivik.android.store.network.http.service.AccountApi
import com.belvivik.android.store.waitUntil
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.UUID

const val PASSWORD = "password123"

/** A new verified account on the stand-in cloud owning the given devices, in this order; its e-mail. */
fun newAccount(vararg devices: Pair<String, DeviceType>): String {
    val email = "devices-${UUID.randomUUID()}@example.com"
    StubCloud.api.state().addUser(email, PASSWORD, true)
    for ((name, type) in devices) StubCloud.api.state().addDevice(email, newSn(), type.value, name)
    return email
}

fun newSn() = "T" + UUID.randomUUID().toString().replace("-", "").take(11).uppercase()

/** Signs in as the sign-in screen does: login at the cloud, then User.signIn with its answer. */
fun signIn(email: String) {
    val info = AccountApi.instance.login(email, PASSWORD).blockingGet().data!!
    User.signIn(UserInfo(info.id, info.token, UserProfile(email = info.email!!, username = info.username), mqtt = info.mqtt!!))
}

/** Opens the main screen (devices tab) and waits for the list to hold [count] cards. */
fun openDeviceList(count: Int): Pair<ActivityController<MainActivity>, RecyclerView> {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val list = controller.get().findViewById<RecyclerView>(R.id.list_rv)
    waitUntil { (list.adapter as DeviceAdapter).data.size == count && list.childCount > 0 }
    return controller to list
}

val RecyclerView.devices get() = (adapter as DeviceAdapter).data.map { it.device }

/** The laid-out card at [position] of the list. */
fun RecyclerView.card(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

/** Every text a view tree shows. */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The shown dialog that holds [text], or null. */
fun dialogWith(text: String): Dialog? = ShadowDialog.getShownDialogs()
    .lastOrNull { it.isShowing && it.window!!.decorView.texts().any { t -> t.contains(text) } }
