/*
 * Binds SecurityDevice items into item_device_mode rows. An edit-mode flag switches each row
 * between browsing, with the arrow shown and the checkbox gone, and selecting, with the checkbox
 * shown and the arrow gone. In edit mode, unsupported devices are dimmed to 0.3 alpha, show a
 * question icon and hide their checkbox. convertPayloads repeats the edit and selection part of
 * convert, without the name, mode or avatar, for partial refreshes.
 */
package com.belvivik.android.store.security.device

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.bean.SecurityDevice
import com.belvivik.android.store.model.bean.imgRes

class SecurityDeviceAdapter(data: List<SecurityDevice>) : BaseQuickAdapter<SecurityDevice, BaseViewHolder>(R.layout.item_device_mode, data) {

    private var editMode = false

    /**
     * The flag is only stored here, so rows redraw only after the caller notifies the adapter.
     */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    override fun convert(helper: BaseViewHolder, item: SecurityDevice?) {
        // This is true only in edit mode for a non-null, unsupported item. For example, an
        // unsupported device outside edit mode gives false and is drawn at full alpha.
        val notSupport = (editMode && item != null && !item.isSupported)
        // In setGone the boolean means visible: true shows the view, false makes it gone.
        helper.setText(R.id.deviceNameTv, item?.deviceName)
            .setText(R.id.modeTv, item?.modeName)
            .setGone(R.id.quesIv, notSupport)
            .setGone(R.id.arrow_iv, !editMode)
            .setAlpha(R.id.deviceLayout, if (notSupport) 0.3f else 1f)
        item?.run {
            val imgRes = this.imgRes
            helper.setImageResource(R.id.deviceAvatarIv, imgRes)
        }
        helper.getView<View>(R.id.checkbox).isSelected = item?.isSelected ?: false
        if (notSupport) {
            // An unsupported row makes its checkbox invisible, not gone, so the row keeps the
            // checkbox's space.
            helper.setVisible(R.id.checkbox, false)
        } else {
            helper.setGone(R.id.checkbox, editMode)
        }
    }

    override fun convertPayloads(helper: BaseViewHolder, item: SecurityDevice?, payloads: MutableList<Any>) {
        super.convertPayloads(helper, item, payloads)
        // The payload contents are not checked, so any payload refresh re-applies the edit and
        // selection state from the current flag and item.
        val notSupport = (editMode && item != null && !item.isSupported)
        helper.setGone(R.id.quesIv, notSupport)
            .setGone(R.id.arrow_iv, !editMode)
            .setAlpha(R.id.deviceLayout, if (notSupport) 0.3f else 1f)
        helper.getView<View>(R.id.checkbox).isSelected = item?.isSelected ?: false
        if (notSupport) {
            helper.setVisible(R.id.checkbox, false)
        } else {
            helper.setGone(R.id.checkbox, editMode)
        }
    }

}
