/*
 * Callback for a swipe-to-delete of one row: it dismisses the progress dialog, then on success
 * removes only the row at pos from the adapter instead of refetching, or shows the error.
 */
package com.belvivik.android.store.appmodule.submodule.event.ui

import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.other.util.showError
import kotlin.jvm.internal.Ref

private class LeftSlideDeleteResultHandler(
    private val dialog: Ref.ObjectRef<MaterialDialog>,
    private val fragment: EventListFragment,
    private val pos: Int
) : (Result<Any?>) -> Unit {

    override fun invoke(result: Result<Any?>) {
        dialog.element?.dismiss()
        result
            .onSuccess { fragment.eventAdapter.remove(pos) }
            .onFailure { showError(fragment.context, it) }
    }

}
