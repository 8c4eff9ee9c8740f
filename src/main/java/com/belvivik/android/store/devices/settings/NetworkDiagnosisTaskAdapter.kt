/*
 * Binds each NetworkDiagnosisTask to a row showing its name and an optional help button. Clicks on
 * the help button reach the adapter's item-child click listener. The status area is chosen by
 * state: PENDING shows a static icon, LOADING shows only the loading view, SUCCESS shows text and
 * sometimes an icon, and FAILED shows a failure icon. Each branch sets the visibility of all three
 * status views, so a recycled row does not keep anything from a previous state.
 */
package com.belvivik.android.store.devices.settings

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds

class NetworkDiagnosisTaskAdapter : BaseQuickAdapter<NetworkDiagnosisTask, BaseViewHolder>(LayoutResources.item_network_diagnosis_task) {
    override fun convert(helper: BaseViewHolder, item: NetworkDiagnosisTask) {
        helper.setText(ViewIds.name_tv, item.name)
            .setVisible(ViewIds.help_btn, item.showHelp)
            .addOnClickListener(ViewIds.help_btn)
        when (item.state) {
            NetworkDiagnosisTask.State.PENDING -> {
                helper.setVisible(ViewIds.status_iv, true)
                    .setImageResource(ViewIds.status_iv, DrawableIds.ic_network_loading)
                    .setVisible(ViewIds.status_tv, false)
                    .setVisible(ViewIds.loading_view, false)
            }
            NetworkDiagnosisTask.State.LOADING -> {
                helper.setVisible(ViewIds.status_iv, false)
                    .setVisible(ViewIds.status_tv, false)
                    .setVisible(ViewIds.loading_view, true)
            }
            NetworkDiagnosisTask.State.SUCCESS -> {
                // The success icon appears only when there is no statusText. For example, a task
                // with statusText "42 ms" shows just the text, coloured by isError.
                helper.setVisible(ViewIds.status_iv, item.statusText == null)
                    .setImageResource(ViewIds.status_iv, DrawableIds.svg_ic_network_success)
                    .setVisible(ViewIds.status_tv, true)
                    .setText(ViewIds.status_tv, item.statusText)
                    .setTextColor(ViewIds.status_tv, Color.parseColor(if (item.isError) "#DC3934" else "#111111"))
                    .setVisible(ViewIds.loading_view, false)
            }
            NetworkDiagnosisTask.State.FAILED -> {
                helper.setVisible(ViewIds.status_iv, true)
                    .setImageResource(ViewIds.status_iv, DrawableIds.svg_ic_network_failed)
                    .setVisible(ViewIds.status_tv, false)
                    .setVisible(ViewIds.loading_view, false)
            }
            else -> {}
        }
    }
}
