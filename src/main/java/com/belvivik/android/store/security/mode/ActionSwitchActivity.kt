/*
 * Shows the two options from the on and off strings as a list, lets the user mark exactly one, and
 * hands the chosen text back to the calling screen. The incoming extras decide the title and which
 * row starts checked. Clicking a row moves the check and updates actionTxt. The save button
 * returns actionTxt. The click listener is attached only if initView has already created
 * daysAdapter.
 */
package com.belvivik.android.store.security.mode

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.ActionSwitchBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity

class ActionSwitchActivity : BaseActivity() {
    private var binding: ActionSwitchBinding? = null

    private var daysAdapter: ActionItemAdapter? = null

    private var type: Int? = null
    private var actionTxt: String? = null

    companion object {
        const val TYPE = "type"
        const val ACTION_TXT = "action_txt"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActionSwitchBinding.inflate(layoutInflater)
        setContentView(binding!!.root, true)
    }

    // Returns the chosen action text to the caller.
    private fun saveMode() {
        val intent = Intent()
        intent.putExtra(ACTION_TXT, actionTxt)
        // The caller must match result code 1122 to read ACTION_TXT. The extra is null when no
        // text was passed in and no row was tapped.
        setResult(1122, intent)
        finish()
    }

    override fun getIntentData() {
        // A missing TYPE extra defaults to 0, which selects the video-recording title in initView.
        type = intent.getIntExtra(TYPE, 0)
        actionTxt = intent.getStringExtra(ACTION_TXT)
    }

    override fun initListener() {
        binding?.saveBtn?.setOnClickListener { saveMode() }
        daysAdapter?.setOnItemClickListener { _, _, position ->
            val item = daysAdapter?.getItem(position)
            if (item != null) {
                actionTxt = item.txt
                // Clearing every flag before setting the tapped one keeps a single checked row.
                // notifyDataSetChanged then redraws all rows, so the previous selection loses its
                // marker too.
                daysAdapter?.data?.forEach { it.isChecked = false }
                item.isChecked = true
                daysAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun initView() {
        binding?.listRv?.layoutManager = LinearLayoutManager(this)
        daysAdapter = ActionItemAdapter()
        binding?.listRv?.adapter = daysAdapter
        if (type == 0) {
            setTitle(getString(StringResources.device_mode_video_recording))
        } else {
            setTitle(getString(StringResources.device_mode_video_notification))
        }
    }

    override fun loadData() {
        val list = mutableListOf<ActionSwitchItem>()
        list.add(ActionSwitchItem(getString(StringResources.on), false))
        list.add(ActionSwitchItem(getString(StringResources.off), false))
        // The match is on the displayed text. A null or unmatched actionTxt leaves both rows
        // unchecked.
        list.forEach { if (it.txt == actionTxt) it.isChecked = true }
        daysAdapter?.setNewData(list)
    }

    class ActionItemAdapter :
        BaseQuickAdapter<ActionSwitchItem, BaseViewHolder>(LayoutResources.item_text) {
        override fun convert(holder: BaseViewHolder, item: ActionSwitchItem) {
            bindItem(holder, item)
        }

        fun bindItem(helper: BaseViewHolder, item: ActionSwitchItem) {
            helper.setText(ViewIds.title_tv, item.txt)
            // The arrow's visibility follows isChecked, so it marks the selected row.
            helper.setGone(ViewIds.arrow_iv, item.isChecked)
        }
    }


    /**
     * isChecked is mutable because loadData and the click handler change items in place rather
     * than replacing them.
     */
    data class ActionSwitchItem(val txt: String, var isChecked: Boolean)
}
