/*
 * Checks the checks made by the mode editor and the time window editor by building each activity
 * directly with the intent extras its caller would pass. EditTimeActivity is checked against a
 * rule that already holds a weeknights window from 22:00 to 23:59. When a save is rejected, the
 * test reads the message from a toast or from the latest MaterialDialog and confirms the activity
 * is still open. When a save is accepted, it reads the result code and the result intent through
 * Robolectric's shadow.
 */
package com.belvivik.android.store.security

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvivik.android.store.R
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.model.bean.Condition
import com.belvivik.android.store.model.bean.Rule
import com.belvivik.android.store.security.mode.AddAndEditModeActivity
import com.belvivik.android.store.security.mode.EditTimeActivity
import com.belvivik.android.store.security.mode.NewEnabledActionsActivity
import com.belvivik.android.store.util.SelectionState
import com.belvivik.android.store.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The rules a mode's editor enforces: a name, time windows that end after they start and do not clash, active days. */
@RunWith(RobolectricTestRunner::class)
class SecurityScheduleRulesTest {

    /**
     * The arguments read as allow, 22:00 to 23:59, Monday to Friday. This is the existing window
     * that new windows are checked against.
     */
    private val weeknights = Condition(true, 22, 0, 23, 59, listOf(1, 2, 3, 4, 5))

    @Before
    fun setUp() {
        StubCloud.api
        // Set by LaunchActivity when the app starts; these screens are opened with the intents their callers build.
        SelectionState.setSelectedIndex(2)
    }

    @Test
    fun modeWithoutNameIsNotSaved() {
        signInNewUser()
        // A bare intent with no extras opens the form for a new mode.
        val form = Robolectric.buildActivity(AddAndEditModeActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), AddAndEditModeActivity::class.java)).setup().get()
        form.findViewById<EditText>(R.id.modeDesTv).setText("Weeknights")
        form.findViewById<View>(R.id.saveBtn).performClick()

        assertEquals(form.getString(R.string.edit_mode_tips4), ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)
        // Only the two modes a new account has are on the server, so nothing was sent.
        assertEquals(listOf("Home", "Away"), serverModes().map { it.name })
    }

    @Test
    fun windowMustEndAfterItStarts() {
        // A null condition opens an editor for a new window, with every day ticked.
        val edit = editTime(null, Rule(mutableListOf(weeknights), false))
        pickHour(edit, R.id.openStartTimeCl, "22")
        // Start 22:00 and end 06:00 give an end earlier than the start, which is rejected with
        // edit_mode_tips2.
        pickHour(edit, R.id.openEndTimeCl, "06")
        edit.findViewById<View>(R.id.saveBtn).performClick()

        assertEquals(edit.getString(R.string.edit_mode_tips2), latestDialogMessage())
        assertFalse(edit.isFinishing)
    }

    @Test
    fun windowNeedsActiveDays() {
        val edit = editTime(null, Rule(mutableListOf(weeknights), false))
        val days = edit.findViewById<RecyclerView>(R.id.daysListRv)
        // All seven days start ticked, so one tap on each leaves no day active.
        listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat").forEach { days.rowWith(it).performClick() }
        edit.findViewById<View>(R.id.saveBtn).performClick()

        assertEquals(edit.getString(R.string.edit_mode_tips6), latestDialogMessage())
        assertFalse(edit.isFinishing)
    }

    @Test
    fun daysRowShowsTheDaysAgainOnASecondTap() {
        val edit = editTime(null, Rule(mutableListOf(weeknights), false))
        val row = edit.findViewById<View>(R.id.openActiveDaysCl)
        row.performClick()
        row.performClick()
        // After two taps the day list must be visible again.
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.daysListRv).visibility)
    }

    @Test
    fun windowsMayNotOverlapOnSharedDays() {
        val edit = editTime(null, Rule(mutableListOf(weeknights), false))
        // Start 23:00 with the default end 23:59 on every day falls inside 22:00–23:59 on Mon to
        // Fri, so the save is rejected with edit_mode_tips10.
        pickHour(edit, R.id.openStartTimeCl, "23")
        edit.findViewById<View>(R.id.saveBtn).performClick()
        assertEquals(edit.getString(R.string.edit_mode_tips10), latestDialogMessage())

        // The same hours on the weekend only share no day with the weeknights.
        val days = edit.findViewById<RecyclerView>(R.id.daysListRv)
        // Unticking Mon to Fri leaves Sun (0) and Sat (6), which the weeknights window does not
        // use.
        listOf("Mon", "Tue", "Wed", "Thu", "Fri").forEach { days.rowWith(it).performClick() }
        edit.findViewById<View>(R.id.saveBtn).performClick()
        waitUntil { edit.isFinishing }
        val saved = shadowOf(edit).resultIntent.getParcelableExtra<Condition>(EditTimeActivity.MODE_CONDITION)!!
        // The saved window is 23:00–23:59 on Sun and Sat. It still has the same hours that clashed
        // before, which shows that the check looks at shared days.
        assertEquals(Condition(true, 23, 0, 23, 59, listOf(0, 6)), saved)
    }

    @Test
    fun lastWindowCannotBeDeleted() {
        // With one window in the rule at position 0, the delete button is hidden.
        val only = editTime(weeknights, Rule(mutableListOf(weeknights), false), 0)
        assertEquals(View.GONE, only.findViewById<View>(R.id.delTv).visibility)

        val early = Condition(true, 0, 0, 6, 0, listOf(1, 2, 3, 4, 5))
        val edit = editTime(early, Rule(mutableListOf(weeknights, early), false), 1)
        edit.findViewById<View>(R.id.delTv).performClick()
        confirmDialog()
        // With two windows, deleting the one at position 1 after confirming ends with result code
        // 222 and puts that position in the result intent.
        assertEquals(222, shadowOf(edit).resultCode)
        assertEquals(1, shadowOf(edit).resultIntent.getIntExtra(EditTimeActivity.POSITION, -1))
    }

    @Test
    fun activeDaysShowInWeekOrder() {
        // The days are stored as 5 and then 1, out of order, but the row lists them as Mon, Fri.
        val rule = Rule(mutableListOf(Condition(true, 8, 0, 9, 0, listOf(5, 1))), false)
        val actions = Robolectric.buildActivity(NewEnabledActionsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), NewEnabledActionsActivity::class.java)
                .putExtra(NewEnabledActionsActivity.MODE_CONDITION, rule).putExtra(NewEnabledActionsActivity.TYPE, 0)).setup().get()
        val row = actions.findViewById<RecyclerView>(R.id.rv).rowWith(" 08:00")
        assertEquals("Mon, Fri", row.findViewById<TextView>(R.id.weekTv).text.toString())
    }

    /** EditTimeActivity opened the way NewEnabledActionsActivity opens it. */
    private fun editTime(condition: Condition?, rule: Rule, position: Int = -1): EditTimeActivity =
        Robolectric.buildActivity(EditTimeActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), EditTimeActivity::class.java)
                .putExtra(EditTimeActivity.MODE_CONDITION, condition)
                .putExtra(EditTimeActivity.TYPE, 0)
                .putExtra(EditTimeActivity.POSITION, position)
                .putExtra(EditTimeActivity.ALL_MODE_CONDITION, rule)).setup().get()
}
