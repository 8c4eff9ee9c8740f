/*
 * Edits the list of time conditions in an AllConditionBean taken from the intent and returns the
 * edited bean to the caller as an activity result. The type extra chooses the title, the
 * empty-view text and action, which buttons show, and the result code that saveMode sets. Type 0
 * is video recording, type 1 is video notification and type 2 is lights. Adding a condition or
 * tapping a row opens EditTimeActivity, and onActivityResult applies the condition it returns to
 * conditionBean.condition before notifying the adapter. A swipe delete asks for confirmation and
 * will not remove the last condition.
 */
package com.belvivik.android.store.appmodule.submodule.security.submodule.mode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.AllConditionBean
import com.belvivik.android.store.model.bean.ConditionBean
import com.belvivik.android.store.other.widget.EmptyView
import com.belvivik.android.store.other.widget.SwipeItemLayout

import databinding.DeviceManager

import dialog.DialogHelper

import res.R

class NewEnabledActionsActivity : BaseActivity() {

    /**
     * Set in onCreate; later uses go through safe calls.
     */
    var binding: DeviceManager? = null

    var conditionBean: AllConditionBean? = null
    /**
     * Stays 0, the video-recording mode, when the intent carries no type extra.
     */
    private var type = 0
    private var adapter: EditModeTimedapter? = null
    private var actionSw: SwitchCompat? = null

    companion object {
        const val VIDEO_RECORDING_TIME_CALLBACK = 1101 //视频录制时间段设置返回结果
        const val VIDEO_NOTIFI_TIME_CALLBACK = 1102 //视频消息通知时间段设置返回结果
        const val MODE_CONDITION = "conditionBean"//模式数据
        const val TYPE = "type"//当前设置模式类型

        /**
         * Starts with request code 1000. The caller then gets result code
         * VIDEO_NOTIFI_TIME_CALLBACK for type 1 and VIDEO_RECORDING_TIME_CALLBACK for any other
         * type, with the bean under MODE_CONDITION.
         */
        fun launch(activity: Activity?, bean: AllConditionBean?, type: Int) {
            // request code 1000
            activity?.startActivityForResult(Intent(activity, NewEnabledActionsActivity::class.java)
                    .putExtra(MODE_CONDITION, bean)
                    .putExtra(TYPE, type),
                    1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DeviceManager.inflate(layoutInflater)
        setContentView(binding!!.root, true)
    }

    override fun getIntentData() {
        // If the extra is missing this stays null, so the add button and row taps do nothing.
        conditionBean = intent.getParcelableExtra(MODE_CONDITION)
        type = intent.getIntExtra(TYPE, 0)
    }

    override fun initListener() {
        binding?.saveBtn?.setOnClickListener {
            saveMode()
        }

        binding?.addBtn?.setOnClickListener {
            conditionBean?.let {
                EditTimeActivity.start(this@NewEnabledActionsActivity, null, type, it)
            }
        }

        // Writes straight into the bean, so the switch state goes back with whatever saveMode
        // returns. The listener is attached only if initView has already assigned actionSw; the
        // same holds for the adapter below.
        actionSw?.setOnCheckedChangeListener { buttonView, isChecked ->
            conditionBean?.defaultAllow = isChecked
        }

        adapter?.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.itemLayout -> {
                    conditionBean?.let {
                        // The position is passed along so that the 111 result in onActivityResult
                        // can replace that same entry.
                        EditTimeActivity.start(this@NewEnabledActionsActivity, this.adapter?.getItem(position), type, it, position)
                    }
                }

                R.id.delTv -> {
                    // delTv sits two levels inside the SwipeItemLayout, which is closed before the
                    // confirmation dialog opens.
                    val itemLayout = view.parent.parent as SwipeItemLayout
                    itemLayout.close()
                    leftSlideDelete(position)
                }
            }
        }
    }

    override fun initView() {
        binding?.recyclerView?.layoutManager = LinearLayoutManager(this)
        adapter = EditModeTimedapter(ArrayList())
        binding?.recyclerView?.adapter = adapter
        adapter?.setEmptyView(emptyView)

        binding?.recyclerView?.addOnItemTouchListener(SwipeItemLayout.SwipeTouchListener(this))
        // This header holds the default-action switch and, in lights mode, the rewritten texts.
        val headerView = View.inflate(this, R.layout.view_default_action, null)
        adapter?.setHeaderView(headerView)
        actionSw = headerView.findViewById(R.id.actionSw)
        when (type) {
            0 -> {
                setTitle(getString(R.string.device_mode_video_recording))
            }
            1 -> {
                setTitle(getString(R.string.device_mode_video_notification))
            }
            2 -> {
                adaptLights(headerView)
            }
        }
        updateBtn()
        showData()
    }

    /**
     * In lights mode the clear button asks for confirmation, empties the condition list and saves
     * at once, so the caller gets back an empty list.
     */
    private fun adaptLights(headerView: View) {
        setTitle(getString(R.string.lights_rules_title))
        headerView.findViewById<TextView>(R.id.text).setText(getString(R.string.lights_rules_default_title))
        headerView.findViewById<TextView>(R.id.text1).setText(getString(R.string.lights_rules_default_tip))
        binding?.clearBtn?.setOnClickListener {
            showDialogMessage(getString(R.string.lights_rules_delete_tip)) {
                conditionBean?.condition?.clear()
                saveMode()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            // A position of -1 means a new condition and is appended; any other value replaces
            // that index, so position 2 replaces the third entry. Nothing happens without a
            // ConditionBean extra.
            111 -> {
                data?.let {
                    val position = it.getIntExtra("position", -1)
                    val condition = data.getParcelableExtra<ConditionBean>("conditionBean") ?: return
                    if (position != -1) {
                        conditionBean?.condition?.set(position, condition)
                    } else {
                        conditionBean?.condition?.add(condition)
                    }
                    updateBtn()
                    adapter?.notifyDataSetChanged()
                }
                return
            }
            222 -> {
                data?.let {
                    // Removes the entry at the position EditTimeActivity returned.
                    conditionBean?.condition?.removeAt(data.getIntExtra("position", -1))
                    adapter?.let {
                        it.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private fun showData() {
    }

    /**
     * Shows the bean's own condition list, which the edit handlers change and then refresh with
     * notifyDataSetChanged.
     */
    override fun loadData() {
        adapter?.setNewData(conditionBean?.condition)
    }

    /**
     * Lazy, so type is read at first use in initView and not when the activity is constructed.
     */
    private val emptyView: EmptyView by lazy {
        EmptyView.create(
                this,
                R.drawable.svg_ic_empty_condition,
                getString(if (type == 2) R.string.lights_rules_none_tip else R.string.edit_mode_no_condition)).apply {
            if (type == 2) {
                this.setActionTitle(getString(R.string.lights_rules_add_rule))
                this.setOnAction {
                    // Replaces any existing bean with a new one holding a single preset condition,
                    // then reloads the list and shows add and save.
                    conditionBean = AllConditionBean(arrayListOf(ConditionBean(true, 0, 0, 23, 59, arrayListOf(0, 1, 2, 3, 4, 5, 6))), false)
                    loadData()
                    binding?.addBtn?.visibility = View.VISIBLE
                    binding?.saveBtn?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * 更新按钮显示状态
     */
    private fun updateBtn() {
        // A null bean or list fails this check and goes to the else branch, so save stays visible.
        if (conditionBean?.condition?.isEmpty() == true) {
            binding?.saveBtn?.visibility = View.GONE
            if (type == 2) {
                binding?.addBtn?.visibility = View.GONE
                binding?.clearBtn?.visibility = View.GONE
            }
        } else {
            binding?.saveBtn?.visibility = View.VISIBLE
            if (type == 2) {
                binding?.addBtn?.visibility = View.VISIBLE
                binding?.clearBtn?.visibility = View.VISIBLE
            }
            // Only ever turns the switch on; a false defaultAllow leaves it as inflated.
            if (conditionBean?.defaultAllow == true) {
                actionSw?.isChecked = true
            }
        }
    }

    private fun leftSlideDelete(position: Int) {
        val condition = conditionBean?.condition ?: return
        // Keeps at least one condition: with a single entry only tip9 is shown and nothing is
        // removed.
        if (condition.size <= 1) {
            toast(getString(R.string.edit_mode_tips9))
            return
        }
        DialogHelper.show(this@NewEnabledActionsActivity,
                message = getString(R.string.edit_mode_tips8),
                positiveText = getString(R.string.dialog_action_yes),
                negativeText = getString(R.string.dialog_action_cancel),
                positiveListener = { dialog ->
                    conditionBean?.condition?.removeAt(position)
                    adapter?.notifyDataSetChanged()
                })
    }

    /**
     * Type 1 returns code 1102, while types 0 and 2 return 1101. The bean may be null; the
     * activity finishes either way.
     */
    fun saveMode() {
        when (type) {
            1 -> setResult(VIDEO_NOTIFI_TIME_CALLBACK, Intent().apply {
                putExtra(MODE_CONDITION, conditionBean)
            })

            else ->
                setResult(VIDEO_RECORDING_TIME_CALLBACK, Intent().apply {
                    putExtra(MODE_CONDITION, conditionBean)
                })
        }

        finish()
    }
}
