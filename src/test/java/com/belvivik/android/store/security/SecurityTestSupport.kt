package com.belvivik.android.store.security

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.belvivik.android.store.R
import com.belvivik.android.store.waitUntil
import com.belvivik.android.store.widget.DatePickerView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Builds the activity that [from] started last, as the system would, and checks its class. */
fun <T : Activity> launchNext(from: Activity, cls: Class<T>): T = launchNextController(from, cls).get()

/** As [launchNext], handing back the controller, for a test that recreates the activity. */
fun <T : Activity> launchNextController(from: Activity, cls: Class<T>): ActivityController<T> {
    var intent: Intent? = null
    waitUntil { intent = shadowOf(from).nextStartedActivity; intent != null }
    assertEquals(cls.name, intent!!.component?.className)
    return Robolectric.buildActivity(cls, intent).setup()
}

/** Hands the result [child] finished with back to [parent]. */
fun returnResult(child: Activity, parent: Activity) {
    waitUntil { child.isFinishing }
    shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
}

/** The rows a list shows, laid out on a phone-sized area. */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return (0 until childCount).map { getChildAt(it) }
}

/** The row of a list that shows [text], once the list has it. */
fun RecyclerView.rowWith(text: String): View {
    var row: View? = null
    waitUntil { row = rows().firstOrNull { it.findText(text) != null }; row != null }
    return row!!
}

fun View.findText(text: String): TextView? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findText(text) }
    else -> null
}

/** Taps the positive button of the dialog shown last. */
fun confirmDialog() {
    (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
}

/** The message of the dialog shown last. */
fun latestDialogMessage(): String? =
    (ShadowDialog.getLatestDialog() as? MaterialDialog)?.view?.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message)?.text?.toString()

/** Opens the time picker of [row] and saves [hour]:00. */
fun pickHour(edit: Activity, row: Int, hour: String) {
    edit.findViewById<View>(row).performClick()
    val dialog = ShadowDialog.getLatestDialog()
    dialog.findViewById<DatePickerView>(R.id.timeTp).setSelectDate(hour, "00")
    dialog.findViewById<View>(R.id.save_btn).performClick()
}
