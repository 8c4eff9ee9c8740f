/*
 * Shows a read-only view of one timed condition passed in the launching intent: an allow switch,
 * start and end times, and a collapsible list of selected days. The condition and a type flag are
 * read from the intent, and the view binding is inflated in onCreate. initView builds the days
 * adapter and fills the title, switch and times. loadData fills that adapter from a string array
 * and marks the condition's days, so it relies on initView having run first; otherwise the safe
 * calls skip the days list. Tapping the days row toggles between the full list and a comma-joined
 * summary.
 */
package com.belvivik.android.store.appmodule.submodule.security.submodule.device

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.submodule.security.submodule.mode.ActiveDaysAdapter
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.ActiveDaysBean
import com.belvivik.android.store.model.bean.ConditionBean
import databinding.ActionsTimeDesBinding
import res.ArrayResources
import res.StringRes

class ActionsTimeDesActivity : BaseActivity() {

    /**
     * Stays null until onCreate inflates it, so every view access goes through safe calls.
     */
    private var binding: ActionsTimeDesBinding? = null
    private var conditionBean: ConditionBean? = null
    private var type: Int? = null
    private var daysAdapter: ActiveDaysAdapter? = null

    override fun getIntentData() {
        conditionBean = intent.getParcelableExtra(MODE_CONDITION)
        type = intent.getIntExtra(TYPE, 0)
    }

    override fun initListener() {
        binding?.daysLayout?.setOnClickListener {
            // Flips the arrow's selected state, treating a null binding as unselected; the
            // selected state then decides whether the list or the summary is shown.
            binding?.daysArrow?.isSelected = binding?.daysArrow?.isSelected != true
            if (binding?.daysArrow?.isSelected == true) {
                binding?.daysRecyclerView?.visibility = View.VISIBLE
                binding?.daysText?.visibility = View.GONE
                // Posting defers the scroll until the queued visibility change has been laid out,
                // so the newly shown list can be scrolled into view.
                binding?.scrollView?.post {
                    binding?.scrollView?.scrollBy(0, 200)
                }
            } else {
                binding?.daysRecyclerView?.visibility = View.GONE
                binding?.daysText?.visibility = View.VISIBLE
                var resDays = StringBuilder()
                daysAdapter?.data?.forEach {
                    if (it.isSelect) {
                        // Each selected name gets a trailing comma, so selected names A and B show
                        // as "A,B,".
                        resDays.append(it.name).append(",")
                    }
                }
                binding?.daysText?.text = resDays
            }
        }
        daysAdapter?.setOnItemClickListener { _, _, _ -> }
    }

    override fun initView() {
        // The switch only reflects the stored allow value and cannot be toggled here.
        binding?.allowSwitch?.isEnabled = false
        binding?.daysRecyclerView?.layoutManager = LinearLayoutManager(this)
        daysAdapter = ActiveDaysAdapter(ArrayList())
        binding?.daysRecyclerView?.adapter = daysAdapter
        // A missing TYPE extra reads as 0, so it gets the recording title, and any non-zero value
        // gets the notification title.
        when (type) {
            0 -> {
                this.title = getString(StringRes.device_mode_video_recording)
            }
            else -> {
                this.title = getString(StringRes.device_mode_video_notification)
            }
        }
        conditionBean?.run {
            // A null allow shows the switch unchecked.
            binding?.allowSwitch?.isChecked = allow ?: false

            val localStartHour = startHour
            val localStartMinute = startMinute
            // Times are written only when both hour and minute are present; otherwise the layout's
            // text stays. Values under 10 are zero-padded, so hour 9 and minute 5 show as "09:05".
            if (localStartHour != null && localStartMinute != null) {
                val startHourStr =
                    if (localStartHour < 10) "0${localStartHour}" else localStartHour.toString()
                val startMinuteStr =
                    if (localStartMinute < 10) "0${localStartMinute}" else localStartMinute.toString()
                binding?.startTimeText?.text = "${startHourStr}:${startMinuteStr}"
            }

            val localEndHour = endHour
            val localEndMinute = endMinute
            if (localEndHour != null && localEndMinute != null) {
                val endHourStr =
                    if (localEndHour < 10) "0${localEndHour}" else localEndHour.toString()
                val endMinuteStr =
                    if (localEndMinute < 10) "0${localEndMinute}" else localEndMinute.toString()
                binding?.endTimeText?.text = "${endHourStr}:${endMinuteStr}"
            }
        }

    }

    override fun loadData() {
        val resList = ArrayList<ActiveDaysBean>()
        val daysString = resources.getStringArray(ArrayResources.edit_mode_days)
        daysString.forEach {
            val daysBean = ActiveDaysBean(it, false)
            resList.add(daysBean)
        }
        daysAdapter?.setNewData(resList)

        // Each weekDay value is used as a position in the list just built, so 0 selects the first
        // name from the array.
        conditionBean?.weekDay?.forEach {
            val check = daysAdapter?.getItem(it)
            check?.isSelect = true
        }
        // The beans were changed in place after setNewData, so the list must be redrawn to show
        // the selections.
        daysAdapter?.notifyDataSetChanged()

        // Builds the same comma-joined summary that the click listener shows when the list is
        // collapsed.
        var resDays = StringBuilder()
        daysAdapter?.data?.forEach {
            if (it.isSelect) {
                resDays.append(it.name).append(",")
            }
        }
        binding?.daysText?.text = resDays
    }

    companion object {
        /**
         * Intent extra keys that callers must use when starting this screen.
         */
        const val MODE_CONDITION = "conditionBean"
        const val TYPE = "type"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActionsTimeDesBinding.inflate(layoutInflater)
        setContentView(binding!!.root, true)
    }
}
