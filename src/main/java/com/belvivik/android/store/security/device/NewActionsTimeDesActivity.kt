/*
 * Shows one Rule without letting the user edit it. Its defaultAllow flag appears as a disabled
 * switch in a header row. Its conditions are listed in a RecyclerView through ShowModeTimeAdapter,
 * with an empty placeholder when the list is empty. The int type passed by the caller only chooses
 * the title, and the Rule and type read in getIntentData drive both initView and loadData.
 */
package com.belvivik.android.store.security.device

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.Rule
import com.belvivik.android.store.widget.EmptyView
import app.ui.binding.ActivityActionsTimeDesBinding

class NewActionsTimeDesActivity : BaseActivity() {

    companion object {

        const val TYPE = "type"
        const val MODE_CONDITION: String = "conditionBean"

        fun start(activity: Activity?, conditionBean: Rule?, type: Int) {
            if (activity == null) return
            val intent = Intent(activity, NewActionsTimeDesActivity::class.java)
                .putExtra(MODE_CONDITION, conditionBean)
                .putExtra(TYPE, type)
            activity.startActivityForResult(intent, 1000)
        }

    }

    /**
     * The view is lazy because getString needs the Activity's resources, which are not ready while
     * fields are being set up. It is built when initView first uses it.
     */
    private val emptyView by lazy {
        EmptyView.create(this, R.drawable.svg_ic_empty_condition, getString(R.string.edit_mode_no_condition))
    }
    private var conditionBean: Rule? = null
    private var adapter: ShowModeTimeAdapter? = null
    private var actionSw: SwitchCompat? = null

    private var binding: ActivityActionsTimeDesBinding? = null

    private var type = 0

    override fun getIntentData() {
        conditionBean = intent.getParcelableExtra(MODE_CONDITION)
        // A missing type falls back to 0, which gives the video recording title.
        type = intent.getIntExtra(TYPE, 0)
    }

    override fun initView() {
        binding?.rv?.layoutManager = LinearLayoutManager(this)
        adapter = ShowModeTimeAdapter(ArrayList())
        binding?.rv?.adapter = adapter
        adapter?.setEmptyView(emptyView)
        // The header is inflated with no parent, so its switch is not part of the activity binding
        // and has to be looked up inside the header view.
        View.inflate(this, R.layout.view_default_action, null)?.run {
            adapter?.setHeaderView(this)
            actionSw = findViewById(R.id.actionSw)
        }
        // The switch is disabled, so it shows the rule's default and cannot be toggled here.
        actionSw?.isEnabled = false
        if (type == 0)
            setTitle(getString(R.string.device_mode_video_recording))
        else setTitle(getString(R.string.device_mode_video_notification))
        // Only a true defaultAllow checks the switch; false or a missing rule leaves the state set
        // in the header layout.
        conditionBean?.defaultAllow?.run {
            if (this) {
                actionSw?.isChecked = true
            }
        }
    }

    override fun loadData() {
        // The list is filled from the rule's conditions, and the empty view set in initView covers
        // the case where there are none.
        adapter?.setNewData(conditionBean?.conditions)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityActionsTimeDesBinding.inflate(layoutInflater)
        setContentView(binding?.root!!, true)
    }

    override fun initListener() {

    }

}
