/*
 * Lets the user create a new security mode or edit an existing one, by name, description and two
 * condition sets. A mode passed in the launch intent selects edit mode; without one, a new mode is
 * filled with all-week, all-day conditions. The two condition rows open a separate picker, whose
 * result comes back through onActivityResult and replaces the matching condition on the held mode.
 * Saving checks the form, turns both conditions into JSON and sends them through the view model.
 * On success it broadcasts a mode-updated event and closes the screen.
 */
package com.belvivik.android.store.appmodule.submodule.security.submodule.mode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.AllConditionBean
import com.belvivik.android.store.model.bean.ConditionBean
import com.belvivik.android.store.model.bean.SecurityModeBean
import com.belvivik.android.store.other.util.ConditionJson
import com.belvivik.android.store.other.util.EventHub
import com.belvivik.android.store.other.util.showError
import databinding.ActivityAddAndEditModeBinding
import res.StringRes
import java.util.TimeZone

class AddAndEditModeActivity : BaseActivity() {

    private val viewModel: AddAndEditModeViewModel by viewModels()
    /**
     * 0 means add and 1 means edit; it is set only in getIntentData, from whether a mode came in
     * the intent.
     */
    private var type = 0
    /**
     * Holds the mode being edited and is changed in place by the condition picker results, so
     * saving sends whatever was last picked.
     */
    private var modeBean: SecurityModeBean? = null
    private var binding: ActivityAddAndEditModeBinding? = null


    override fun initListener() {
        binding?.recordConditionLayout?.setOnClickListener {
            NewEnabledActionsActivity.launch(this, modeBean?.recordCondition, 0)
        }

        binding?.notificationConditionLayout?.setOnClickListener {
            NewEnabledActionsActivity.launch(this, modeBean?.notificationCondition, 1)
        }

        binding?.saveBtn?.setOnClickListener {
            saveMode()
        }
    }

    override fun getIntentData() {
        modeBean = intent.getParcelableExtra<SecurityModeBean>(MODE_DES)
        // A missing or null extra, as sent by start with a null bean, leads to add mode.
        type = if (modeBean == null) 0 else 1
    }

    override fun loadData() {
    }

    override fun initView() {
        setTitle(getString(StringRes.edit_mode_customize))

        if (modeBean == null) {
            // A blank bean is created so the condition pickers and the save checks have an object
            // to read and write.
            modeBean = SecurityModeBean()
            setDefault()
        } else {
            setTitle(modeBean?.name)
            binding?.nameEt?.setText(modeBean?.name)
            binding?.descriptionEt?.setText(modeBean?.description)
        }
    }


    //保存模式 新增/编辑
    private fun saveMode() {
        if (type == 0) {
            addMode()
        } else {
            updateMode()
        }
    }

    //新增
    private fun addMode() {
        val name = binding?.nameEt?.text?.toString() ?: ""
        val describe = binding?.descriptionEt?.text?.toString() ?: ""
        // The raw UTC offset in milliseconds, without daylight saving, sent as text; for example
        // UTC+8 gives "28800000".
        val timeZone = TimeZone.getDefault().rawOffset.toString()
        // Checks run in order and stop at the first failure: name, then description, then both
        // conditions set or both unset. For example, a notification condition without a record
        // condition shows tips3.
        if (name.isEmpty()) {
            toast(getString(StringRes.edit_mode_tips4))
            return
        } else if (describe.isEmpty()) {
            toast(getString(StringRes.edit_mode_tips5))
            return
        } else if (modeBean?.notificationCondition != null && modeBean?.recordCondition == null) {
            toast(getString(StringRes.edit_mode_tips3))
            return
        } else if (modeBean?.notificationCondition == null && modeBean?.recordCondition != null) {
            toast(getString(StringRes.edit_mode_tips3))
            return
        }

        // The notification condition's JSON is sent as iopt and the record condition's JSON as
        // eopt.
        val isOpenRecordStr: String = ConditionJson.toJson(modeBean?.notificationCondition)
        val enabledActionsStr: String = ConditionJson.toJson(modeBean?.recordCondition)
        // If serialization yields an empty string, a fixed JSON object with default_allow true is
        // sent in its place.
        val iopt = if (isOpenRecordStr.isEmpty()) "{\"default_allow\":true}" else isOpenRecordStr
        val eopt = if (enabledActionsStr.isEmpty()) "{\"default_allow\":true}" else enabledActionsStr
        showLoading()
        viewModel.addMode(
            name,
            describe,
            timeZone,
            iopt,
            eopt,
            {
                hideLoading()
                // Posted before finish so that screens listening for mode changes can reload.
                EventHub.modeUpdated().post(Unit)
                finish()
            },
            {
                // On failure the loading indicator is hidden and the screen stays open with its
                // input kept, so the user can try again.
                showError(this, it)
                hideLoading()
            }
        )
    }

    //编辑
    private fun updateMode() {
        val name = binding?.nameEt?.text?.toString() ?: ""
        val describe = binding?.descriptionEt?.text?.toString() ?: ""
        // An empty uuid is passed on if the held mode has none.
        val uuid = modeBean?.uuid ?: ""
        val timeZone = TimeZone.getDefault().rawOffset.toString()
        if (name.isEmpty()) {
            toast(getString(StringRes.edit_mode_tips4))
            return
        } else if (describe.isEmpty()) {
            toast(getString(StringRes.edit_mode_tips5))
            return
        } else if (modeBean?.notificationCondition != null && modeBean?.recordCondition == null) {
            toast(getString(StringRes.edit_mode_tips3))
            return
        } else if (modeBean?.notificationCondition == null && modeBean?.recordCondition != null) {
            toast(getString(StringRes.edit_mode_tips3))
            return
        }

        val isOpenRecordStr: String = ConditionJson.toJson(modeBean?.notificationCondition)
        val enabledActionsStr: String = ConditionJson.toJson(modeBean?.recordCondition)

        val iopt =
            if (isOpenRecordStr.isEmpty()) "{\"default_allow\":true}" else isOpenRecordStr
        val eopt =
            if (enabledActionsStr.isEmpty()) "{\"default_allow\":true}" else enabledActionsStr
        showLoading()
        viewModel.updateMode(
            name,
            describe,
            uuid,
            timeZone,
            iopt,
            eopt,
            {
                hideLoading()
                EventHub.modeUpdated().post(Unit)
                finish()
            },
            {
                showError(this, it)
                hideLoading()
            }
        )
    }


    /**
     * Gives a new mode both conditions, so it passes the both-or-neither check in addMode without
     * any picker being opened.
     */
    private fun setDefault() {
        //全天都是开启
        modeBean?.notificationCondition = AllConditionBean(
            arrayListOf(
                ConditionBean(
                    true,
                    0, 0, 23, 59,
                    arrayListOf(0, 1, 2, 3, 4, 5, 6)
                )
            ), false
        )

        modeBean?.recordCondition = AllConditionBean(
            arrayListOf(
                ConditionBean(
                    true,
                    0, 0, 23, 59,
                    arrayListOf(0, 1, 2, 3, 4, 5, 6)
                )
            ), false
        )
    }

    private fun updateShow() {}

    override fun onResume() {
        super.onResume()
        updateShow()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker's result comes back under the "conditionBean" key. Result code 1101 replaces
        // the record condition and 1102 replaces the notification condition. Any other code is
        // ignored, and a missing extra stores null.
        val actionBean: AllConditionBean? = data?.getParcelableExtra("conditionBean")
        when (resultCode) {
            1101 -> {
                modeBean?.recordCondition = actionBean
            }
            1102 -> {
                modeBean?.notificationCondition = actionBean
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddAndEditModeBinding.inflate(layoutInflater)

        setContentView(binding!!.root, true)
    }
    companion object {
        const val MODE_DES = "modeDes"

        /**
         * 启动方法
         */
        fun start(context: Context?, bean: SecurityModeBean?) {
            // A null bean opens the screen in add mode.
            context?.startActivity(Intent(context, AddAndEditModeActivity::class.java).putExtra(MODE_DES, bean))
        }
    }
}
