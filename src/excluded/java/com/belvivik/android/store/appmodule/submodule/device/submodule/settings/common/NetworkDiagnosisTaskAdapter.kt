/*
 * Renders diagnosis task rows: the name, an optional help button whose taps go out as item-child
 * clicks, and a status area built from status_iv, status_tv and loading_view. The task's state
 * picks which of these three views is shown.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import res.DrawableRes
import res.IdRes
import res.LayoutRes

class NetworkDiagnosisTaskAdapter : BaseQuickAdapter<NetworkDiagnosisTask, BaseViewHolder>(
    LayoutRes.item_network_diagnosis_task,
) {

    override fun convert(helper: BaseViewHolder, item: NetworkDiagnosisTask) {
        helper.setText(IdRes.name_tv, item.name)
            .setVisible(IdRes.help_btn, item.showHelp)
            .addOnClickListener(IdRes.help_btn)

        // Every branch sets the visibility of all three status views, because recycled rows keep
        // the visibility left by the task they showed before.
        when (item.state) {
            NetworkDiagnosisTask.State.PENDING -> {
                helper
                    .setVisible(IdRes.status_iv, true)
                    .setImageResource(IdRes.status_iv, DrawableRes.svg_ic_network_loading)
                    .setVisible(IdRes.status_tv, false)
                    .setVisible(IdRes.loading_view, false)
            }
            // While loading, only the spinner shows, and status_iv keeps its previous image while
            // hidden.
            NetworkDiagnosisTask.State.LOADING -> {
                helper
                    .setVisible(IdRes.status_iv, false)
                    .setVisible(IdRes.status_tv, false)
                    .setVisible(IdRes.loading_view, true)
            }
            NetworkDiagnosisTask.State.SUCCESS -> {
                helper
                    .setVisible(IdRes.status_iv, item.value == null)
                    .setImageResource(IdRes.status_iv, DrawableRes.svg_ic_setting_update_success)
                    .setVisible(IdRes.status_tv, true)
                    .setText(IdRes.status_tv, item.value)
                    .setVisible(IdRes.loading_view, false)
            }
            NetworkDiagnosisTask.State.FAILED -> {
                helper
                    .setVisible(IdRes.status_iv, true)
                    .setImageResource(IdRes.status_iv, DrawableRes.svg_ic_setting_update_failed)
                    .setVisible(IdRes.status_tv, false)
                    .setVisible(IdRes.loading_view, false)
            }
        }
    }

}
