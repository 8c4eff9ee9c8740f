/*
 * Binds DeviceModeBean rows for a RecyclerView. The editMode flag switches the rows between a
 * browsing look and a selecting look. convert does the full bind, and convertPayloads reapplies
 * only the views that depend on editMode and selection, for partial refreshes. updateEditMode only
 * stores the flag, so rows that are already bound keep their old look until the caller rebinds
 * them.
 */
package com.belvivik.android.store.appmodule.submodule.security.submodule.device

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.DeviceModeBean
import res.IdRes
import res.LayoutRes

class SecurityDeviceAdapter(datas : MutableList<DeviceModeBean>) : BaseQuickAdapter<DeviceModeBean , BaseViewHolder>(LayoutRes.item_device_mode , datas) {

	// in edit mode the checkbox is shown and unsupported devices are dimmed
	@JvmField
	var editMode = false

	override fun convert(helper: BaseViewHolder, item: DeviceModeBean?) {

		// True only in edit mode, and only when supported is exactly false. A null item or a null
		// supported flag counts as supported; for example, editMode=false gives false whatever
		// supported holds.
		val isUnsupported = editMode && item?.supported == false

		// The question icon follows isUnsupported and the arrow follows the inverse of editMode;
		// unsupported rows are dimmed to 0.3 alpha.
		helper.setText(IdRes.deviceNameTv, item?.deviceName)
			.setText(IdRes.modeTv, item?.modeName)
			.setGone(IdRes.quesIv, isUnsupported)
			.setGone(IdRes.arrow_iv, !editMode)
			.setAlpha(IdRes.deviceLayout,if (isUnsupported) 0.3f else 1.0f)
		// The avatar is set only when imgRes is non-null.
		item?.imgRes?.let { helper.setImageResource(IdRes.deviceAvatarIv, it) }

		helper.getView<View>(IdRes.checkbox).isSelected = (item?.isSelect == true)

		// Unsupported rows hide the checkbox with setVisible, while the other rows pass editMode
		// to setGone.
		if (isUnsupported){
			helper.setVisible(IdRes.checkbox, false)
		}else{
			helper.setGone(IdRes.checkbox, editMode)
		}
	}

	override fun convertPayloads(
		helper: BaseViewHolder,
		item: DeviceModeBean?,
		payloads: MutableList<Any>
	) {
		// The base call runs first, and then the edit-mode views are reapplied exactly as convert
		// does, without touching the texts or the avatar.
		super.convertPayloads(helper, item, payloads)
		val isUnsupported = editMode && item?.supported == false

		helper.setGone(IdRes.quesIv, editMode && item?.supported == false)
			.setGone(IdRes.arrow_iv, !editMode)
			.setAlpha(IdRes.deviceLayout,if (isUnsupported) 0.3f else 1.0f)
		helper.getView<View>(IdRes.checkbox).isSelected = (item?.isSelect == true)

		if (isUnsupported){
			helper.setVisible(IdRes.checkbox, false)
		}else{
			helper.setGone(IdRes.checkbox, editMode)
		}
	}

	fun updateEditMode(editMode: Boolean) {
		this.editMode = editMode
	}
}
