/*
 * Shows the progress dialog and stores it in the reference that LeftSlideDeleteResultHandler
 * dismisses; requireContext throws if the fragment is not attached to a context.
 */
package com.belvivik.android.store.appmodule.submodule.event.ui

import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.other.util.HudDialogFactory
import kotlin.jvm.internal.Ref

private class ShowLeftSlideDeleteDialog(
    private val dialog: Ref.ObjectRef<MaterialDialog>,
    private val fragment: EventListFragment
) : () -> Unit {

    override fun invoke() {
        dialog.element = HudDialogFactory.show(fragment.requireContext())
    }

}
