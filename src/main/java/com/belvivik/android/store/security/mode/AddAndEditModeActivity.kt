/*
 * Screen for creating a new security mode or editing an existing one, chosen by whether a
 * SecurityMode arrived in the intent. getIntentData fills modeBean and type. initView then either
 * seeds all-week defaults or copies the existing name and description into the fields. The two
 * condition rows open NewEnabledActionsActivity, and its results overwrite modeBean's record or
 * notification rule. Saving validates the text fields and the rule pairing, serializes both rules
 * to JSON and sends them through EditModeViewModel; on success it signals securityModesChanged and
 * closes.
 */
package com.belvivik.android.store.security.mode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import app.ui.binding.ActivityAddAndEditModeBinding
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.Condition
import com.belvivik.android.store.model.bean.Rule
import com.belvivik.android.store.model.bean.SecurityMode
import com.belvivik.android.store.util.GsonUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.showErrorToast
import java.util.TimeZone

class AddAndEditModeActivity : BaseActivity() {

    private var binding: ActivityAddAndEditModeBinding? = null
    /**
     * Holds the name, description and both rules being edited; in add mode initView creates it, so
     * the result handlers and save have an object to write into.
     */
    private var modeBean: SecurityMode? = null //模式数据，不为空则是编辑，否则添加
    /**
     * Derived from modeBean in getIntentData and read only by saveMode to pick add or update.
     */
    private var type: Int = 0 //0 添加,1 编辑

    private val viewModel by viewModels<EditModeViewModel>()

    companion object {
        const val MODE_DES = "modeDes"

        // A null context makes this a no-op, and a null mode starts the screen in add mode.
        fun start(context: Context?, mode: SecurityMode?) {
            context?.startActivity(
                Intent(
                    context,
                    AddAndEditModeActivity::class.java
                ).putExtra(MODE_DES, mode)
            )
        }
    }

    override fun initListener() {

        binding?.run {
            vrLl.setOnClickListener { //编辑VR支持的动作指令
                // The third argument (0 here, 1 below) tells the editor which rule it edits; its
                // answer comes back in onActivityResult, told apart by resultCode.
                NewEnabledActionsActivity.start(this@AddAndEditModeActivity, modeBean?.recordCondition, 0)
            }
            notifiLl.setOnClickListener { //编辑通知支持的推送条件
                NewEnabledActionsActivity.start(this@AddAndEditModeActivity, modeBean?.notificationCondition, 1)
            }
            saveBtn.setOnClickListener {
                saveMode()
            }
        }

    }

    private fun saveMode() {
        if (type == 0) {
            addMode()
        } else {
            updateMode()
        }
    }


    private fun addMode() {
        val modeName = binding?.modeNameTv?.text?.toString() ?: ""
        val modeDes = binding?.modeDesTv?.text?.toString() ?: ""
        // rawOffset is the standard-time offset in milliseconds and ignores daylight saving, so
        // UTC+8 is sent as "28800000".
        val timezone = TimeZone.getDefault()
            .rawOffset.toString()//当前时区
        if (modeName.isEmpty()) {
            toast(getString(StringResources.edit_mode_tips4))
            return
        }

        if (modeDes.isEmpty()) {
            toast(getString(StringResources.edit_mode_tips5))
            return
        }

        // Both rules must be present or both absent; the pair is checked both ways, which catches
        // a rule cleared by a result that had no conditionBean.
        if (modeBean?.notificationCondition != null && modeBean?.recordCondition == null) {
            toast(getString(StringResources.edit_mode_tips3))
            return
        }
        if (modeBean?.notificationCondition == null && modeBean?.recordCondition != null) {
            toast(getString(StringResources.edit_mode_tips3))
            return
        }

        var notificationConditionStr = GsonUtils.toJson(modeBean?.notificationCondition)
        var recordConditionStr = GsonUtils.toJson(modeBean?.recordCondition)
        // An empty serialization is replaced with a rule that allows by default, so each rule is
        // still sent as a JSON object.
        if (notificationConditionStr!!.isEmpty()) {
            notificationConditionStr = "{\"default_allow\":true}"
        }

        if (recordConditionStr!!.isEmpty()) {
            recordConditionStr = "{\"default_allow\":true}"
        }

        showLoading()
        // On success the shared securityModesChanged signal fires so mode lists can refresh, then
        // the screen closes; on failure it stays open with the input kept.
        viewModel.addMode(modeName, modeDes, timezone, notificationConditionStr, recordConditionStr, {
            hideLoading()

            StoreViewModelHolder.securityModesChanged.value = Unit

            finish()
        }) {
            showErrorToast(this, it)
            hideLoading()
        }

    }

    /**
     * Runs the same checks and serialization as addMode, but also sends the existing mode's uuid
     * so the view model updates rather than creates.
     */
    private fun updateMode() {
        val modeName = binding?.modeNameTv?.text?.toString() ?: ""
        val modeDes = binding?.modeDesTv?.text?.toString() ?: ""
        // An empty id is sent if the mode has no uuid.
        val modeId = modeBean?.uuid ?: ""
        val timezone = TimeZone.getDefault()
            .rawOffset.toString()//当前时区
        if (modeName.isEmpty()) {
            toast(getString(StringResources.edit_mode_tips4))
            return
        }

        if (modeDes.isEmpty()) {
            toast(getString(StringResources.edit_mode_tips5))
            return
        }

        if (modeBean?.notificationCondition != null && modeBean?.recordCondition == null) {
            toast(getString(StringResources.edit_mode_tips3))
            return
        }
        if (modeBean?.notificationCondition == null && modeBean?.recordCondition != null) {
            toast(getString(StringResources.edit_mode_tips3))
            return
        }

        var notificationConditionStr = GsonUtils.toJson(modeBean?.notificationCondition)
        var recordConditionStr = GsonUtils.toJson(modeBean?.recordCondition)
        if (notificationConditionStr!!.isEmpty()) {
            notificationConditionStr = "{\"default_allow\":true}"
        }

        if (recordConditionStr!!.isEmpty()) {
            recordConditionStr = "{\"default_allow\":true}"
        }

        showLoading()

        viewModel.updateMode(modeName, modeDes, modeId, timezone, notificationConditionStr, recordConditionStr, {
            hideLoading()

            StoreViewModelHolder.securityModesChanged.value = Unit

            finish()
        }) {
            showErrorToast(this, it)
            hideLoading()
        }
    }


    override fun initView() {
        setTitle(getString(StringResources.edit_mode_customize))

        // Relies on modeBean as set by getIntentData; null means add mode, so a fresh mode gets
        // full-week defaults, while an existing one supplies the title and field text.
        if (modeBean == null) { //添加
            modeBean = SecurityMode()
            setDefault()
        } else {
            setTitle(modeBean?.name)

            binding?.run {
                modeNameTv.setText(modeBean?.name)
                modeDesTv.setText(modeBean?.description)
            }

        }
    }


    override fun getIntentData() {
        modeBean = intent.getParcelableExtra<SecurityMode>(MODE_DES)
        type = if (modeBean == null) 0 else 1
    }


    override fun loadData() {
    }

    private fun setDefault() { //设置默认采取全周全天执行
        // Each rule gets one allowed window from 00:00 to 23:59 on days 0 through 6, which covers
        // the whole week.
        modeBean?.notificationCondition =
            Rule(mutableListOf(Condition(true, 0, 0, 23, 59, mutableListOf(0, 1, 2, 3, 4, 5, 6))), false)

        modeBean?.recordCondition =
            Rule(mutableListOf(Condition(true, 0, 0, 23, 59, mutableListOf(0, 1, 2, 3, 4, 5, 6))), false)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing extra yields null, which then clears the matching rule.
        val condition: Rule? = data?.getParcelableExtra<Rule>("conditionBean")

        // The rule is chosen by resultCode, not requestCode; any other code leaves both rules
        // unchanged.
        when (resultCode) {
            NewEnabledActionsActivity.VIDEO_RECORDING_TIME_CALLBACK -> {
                modeBean?.recordCondition = condition
            }
            NewEnabledActionsActivity.VIDEO_NOTIFI_TIME_CALLBACK -> {
                modeBean?.notificationCondition = condition
            }
            else -> {
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddAndEditModeBinding.inflate(layoutInflater)
        setContentView(binding!!.root, true)
    }

    override fun onResume() {
        super.onResume()
        updateShow()
    }

    private fun updateShow() {
    }

}
