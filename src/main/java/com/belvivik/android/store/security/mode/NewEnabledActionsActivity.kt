/*
 * Shows and edits the list of Conditions inside a Rule received from the launching screen, then
 * returns the edited Rule as the activity result. Type 0 and 1 only change the title, while type 2
 * swaps in the lights texts, a delete-all button and a button to create a first rule. Edits are
 * made in place on conditionBean's condition list: add and edit go out to EditTimeActivity and
 * come back through onActivityResult, swipe deletion happens here, and the adapter is told to
 * redraw afterwards.
 */
package com.belvivik.android.store.security.mode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.EnableActionsBinding
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.Condition
import com.belvivik.android.store.model.bean.Rule
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.widget.EmptyView
import com.belvivik.android.store.widget.SwipeItemLayout

/**
 * 启用该模式功能列表
 */
class NewEnabledActionsActivity() : BaseActivity() {

    /**
     * Created in initView; until then every adapter call here is skipped by the safe calls, so
     * initListener attaches its click handler only if initView ran first.
     */
    private var adapter: EditModeTimedapter? = null
    /**
     * Read from the intent; 0 and 1 set the recording or notification titles, 2 enables the lights
     * layout and buttons.
     */
    private var type: Int = 0

    /**
     * Lazy so that it reads type only on first use in initView, after getIntentData has filled it.
     */
    private val emptyView: EmptyView by lazy {
        val emptyView = EmptyView.create(this, DrawableIds.svg_ic_empty_condition, getString(if (type == 2) StringResources.lights_rules_none_tip else StringResources.edit_mode_no_condition))
        if (type == 2) {
            emptyView.actionTitle = getString(StringResources.lights_rules_add_rule)
            // Only type 2 gets an action: it replaces conditionBean with a new Rule holding one
            // Condition (fixed values plus days 0 through 6), shows it and reveals the add and
            // save buttons.
            emptyView.onAction = {
                conditionBean = Rule(mutableListOf(Condition(true, 0, 0, 23, 59, mutableListOf(0, 1, 2, 3, 4, 5, 6))), defaultAllow = false)
                loadData()
                binding?.addButton?.visibility = View.VISIBLE
                binding?.saveButton?.visibility = View.VISIBLE
            }
        }
        return@lazy emptyView
    }

    var binding: EnableActionsBinding? = null

    /**
     * Comes from the intent extra, is changed in place by the list actions and is sent back by
     * saveMode.
     */
    var conditionBean: Rule? = null

    companion object {
        /**
         * The same key carries the Rule on launch and in the result, and a single Condition coming
         * back in onActivityResult.
         */
        const val MODE_CONDITION = "conditionBean"

        const val TYPE = "type"

        /*保存*/
        const val VIDEO_RECORDING_TIME_CALLBACK = 1101
        /**
         * saveMode uses 1102 for type 1 and 1101 for every other type, including 2.
         */
        const val VIDEO_NOTIFI_TIME_CALLBACK = 1102

        /**
         * Launches with request code 1000; does nothing when activity is null.
         */
        fun start(activity: Activity?, rule: Rule?, type: Int) {
            activity?.startActivityForResult(Intent(activity, NewEnabledActionsActivity::class.java)
                    .putExtra(MODE_CONDITION, rule)
                    .putExtra(TYPE, type), 1000)

        }


    }


    /**
     * Looks up text and text1 inside the given view, so the view passed in must contain both
     * TextViews.
     */
    private fun adaptLights(view: View) {
        title = getString(StringResources.lights_rules_title)
        view.findViewById<TextView>(ViewIds.text).text = getString(StringResources.lights_rules_default_title)
        view.findViewById<TextView>(ViewIds.text1).text = getString(StringResources.lights_rules_default_tip)
        binding?.deleteButton?.setOnClickListener {
            showDialogMessage(getString(StringResources.lights_rules_delete_tip)) {
                (conditionBean?.conditions as MutableList<Condition>?)?.clear()
                saveMode()
            }
        }
    }

    private fun leftSlideDelete(position: Int) {
        conditionBean?.conditions?.let {
            // At least one condition must remain; with one or none left it shows a tip, and the
            // return leaves leftSlideDelete, not just the let block.
            if (it.size <= 1) {
                toast(getString(StringResources.edit_mode_tips9))
                return
            } else {
                DialogUtils.createDialog(this, content = getString(StringResources.edit_mode_tips8),
                positiveText = getString(StringResources.dialog_action_yes), negativeText = getString(StringResources.dialog_action_cancel),
                onPositive = {
                    (conditionBean?.conditions as MutableList<Condition>?)?.removeAt(position)
                    adapter?.notifyDataSetChanged()
                })
            }
        }
    }

    /**
     * 保存
     */
    fun saveMode() {
        // Always finishes afterwards, so nothing after this call runs on a live screen.
        setResult(if (type == 1) VIDEO_NOTIFI_TIME_CALLBACK else VIDEO_RECORDING_TIME_CALLBACK, Intent()
                .putExtra(MODE_CONDITION, conditionBean))
        finish()
    }

    /**
     * An empty list hides save (and for type 2 add and delete); a null Rule or null list leaves
     * the buttons as they are.
     */
    private fun updateBtn() {
        if (conditionBean?.conditions?.isEmpty() == true) {
            binding?.saveButton?.visibility = View.GONE
            if (type == 2) {
                binding?.addButton?.visibility = View.GONE
                binding?.deleteButton?.visibility = View.GONE
            }
        } else {
            binding?.saveButton?.visibility = View.VISIBLE
            if (type == 2) {
                binding?.addButton?.visibility = View.VISIBLE
                binding?.deleteButton?.visibility = View.VISIBLE
            }
            // Only ever checks the switch; a false defaultAllow leaves its current state.
            if (conditionBean?.defaultAllow == true) binding?.actionSwitch?.isChecked = true
        }
    }

    override fun getIntentData() {
        conditionBean = intent.getParcelableExtra(MODE_CONDITION)
        type = intent.getIntExtra(TYPE, 0)
    }

    override fun initListener() {

        binding?.saveButton?.setOnClickListener { saveMode() }
        binding?.addButton?.setOnClickListener {
            // Adding needs an existing Rule; passing null as the condition and no position means a
            // new entry.
            conditionBean?.let {
                EditTimeActivity.start(this, null, type, it)
            }
        }

        // The switch writes defaultAllow straight into the Rule that saveMode returns.
        binding?.actionSwitch?.setOnCheckedChangeListener { _, isChecked ->
            if (conditionBean != null) conditionBean!!.defaultAllow = isChecked
        }

        adapter?.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                ViewIds.itemLayout -> {
                    conditionBean?.let {
                        // Passes the tapped Condition and its index so the reply can replace that
                        // slot.
                        EditTimeActivity.start(this,
                            this.adapter?.getItem(position) as Condition?, type, it, position)
                    }
                }
                ViewIds.delTv -> {
                    (view.parent.parent as SwipeItemLayout).close()
                    // 不能删除最后一个mode
                    leftSlideDelete(position)
                }
            }
        }
    }


    override fun initView() {
        binding?.recyclerView?.layoutManager = LinearLayoutManager(this)
        adapter = EditModeTimedapter(ArrayList())
        binding?.recyclerView?.adapter = adapter
        adapter?.emptyView = (emptyView)
        binding?.recyclerView?.addOnItemTouchListener(SwipeItemLayout.TouchListener(this))
        when(type) {
            0 -> {
                setTitle(getString(StringResources.device_mode_video_recording))
            }
            1 -> {
                setTitle(getString(StringResources.device_mode_video_notification))
            }
            // The !! requires the binding to exist here, which onCreate guarantees by inflating it
            // first.
            2 -> adaptLights(binding?.actionSwitch!!)
        }

        updateBtn()
        showData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            /*添加或修改*/
            111 -> {
                data?.let {
                    // Position -1 means "append": a reply with position 2 replaces index 2, one
                    // with no position adds to the end.
                    val position = it.getIntExtra("position", -1)
                    // A reply with no Condition exits onActivityResult without changing anything.
                    val condition = it.getParcelableExtra<Condition>(MODE_CONDITION) ?: return
                    if (position != -1) {
                        // 修改
                        (conditionBean?.conditions as MutableList<Condition>?)?.set(position, condition)
                    } else {
                        // 添加
                        (conditionBean?.conditions as MutableList<Condition>?)?.add(condition)
                    }
                    updateBtn()
                    adapter?.notifyDataSetChanged()
                }
            }
            /*删除*/
            222 -> {
                data?.let {
                    // The index is used as sent back, with no range check.
                    val position: Int = it.getIntExtra("position", -1)
                    (this.conditionBean?.conditions as MutableList<Condition>?)?.removeAt(position)
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EnableActionsBinding.inflate(layoutInflater)
        binding!!.run {
            setContentView(root, true)
        }

    }

    private fun showData() {

    }

    override fun loadData() {
        // Shows the Rule's current list; called again after the empty-view action builds a new
        // Rule.
        adapter?.setNewData(conditionBean?.conditions)
    }
}
