/*
 * Lets the user pick the localized on or off text and returns it to the caller as an activity
 * result. start passes in the current text and a type, and getIntentData reads both. initView
 * builds the list and sets the title, and loadData fills the list and checks the row that matches
 * the text. A row tap moves the single check, and the save button returns the last picked text.
 */
package com.belvivik.android.store.appmodule.submodule.security.submodule.mode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.base.BaseActivity
import databinding.ActivityActionSwitchBinding
import res.R

class ActionSwitchActivity : BaseActivity() {

    private var binding: ActivityActionSwitchBinding? = null
    private var daysAdapter:ActionSwitchAdapter? = null
    private var actionTxt:String? = null
    /**
     * Read from the launching intent and 0 when the extra is absent; 0 picks the recording title,
     * and any other value picks the notification title.
     */
    private var type:Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityActionSwitchBinding.inflate(layoutInflater).apply {
            setContentView(root,true)
        }
    }

    private fun saveMode(){
        // Result code 1122 carries actionTxt; if no row was tapped, it is still the text passed
        // in, or null if none was passed.
        setResult(1122, Intent().putExtra(ACTION_TXT, actionTxt))
        finish()
    }

    override fun getIntentData() {
        type = intent.getIntExtra(TYPE,0)
        actionTxt = intent.getStringExtra(ACTION_TXT)
    }

    override fun initListener() {
        binding?.saveBtn?.setOnClickListener {
            saveMode()
        }
        // daysAdapter is only assigned in initView, so this listener attaches only if initView has
        // already run.
        daysAdapter?.setOnItemClickListener { _, _, position ->
            (daysAdapter?.getItem(position) as? ActionSwitchItem)?.let { item ->
                actionTxt = item.txt
                // Clearing every row before checking the tapped one keeps at most one row checked.
                daysAdapter?.data?.forEach { it.isChecked = false }
                item.isChecked = true
                daysAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun initView() {
        binding?.recyclerView?.layoutManager = LinearLayoutManager(this)
        daysAdapter = ActionSwitchAdapter()
        binding?.recyclerView?.adapter = daysAdapter
        if(type == 0){
            title = getString(R.string.device_mode_video_recording)
        } else {
            title = getString(R.string.device_mode_video_notification)
        }

    }

    override fun loadData() {
        val list = mutableListOf<ActionSwitchItem>().apply {
            add(ActionSwitchItem(getString(R.string.on),false))
            add(ActionSwitchItem(getString(R.string.off),false))
            // Preselects the row whose text equals the passed text; if it matches neither on nor
            // off, no row starts checked.
            forEach {
                if(it.txt == actionTxt){
                    it.isChecked = true
                }
            }
        }
        daysAdapter?.setNewData(list)
    }

    companion object {
        const val TYPE = "type"
        const val ACTION_TXT = "action_txt"
        fun start(activity: Activity?,actionTxt:String,type:Int){
            // Request code 1100; the chosen text comes back under ACTION_TXT.
            activity?.startActivityForResult(Intent(activity,ActionSwitchActivity::class.java).putExtra(ACTION_TXT,actionTxt).putExtra(TYPE,type),1100)
        }
    }

    class ActionSwitchAdapter: BaseQuickAdapter<ActionSwitchItem,BaseViewHolder>(R.layout.item_text){

        override fun convert(helper: BaseViewHolder, item: ActionSwitchItem) {
            bindItem(helper,item)
        }


        fun bindItem(helper: BaseViewHolder, item: ActionSwitchItem) {
            helper.setText(R.id.title_tv,item.txt)
                    .setGone(R.id.arrow_iv,item.isChecked)

        }
    }

    data class ActionSwitchItem(val txt: String, var isChecked: Boolean)
}
