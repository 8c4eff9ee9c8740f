/*
 * Callback for a finished delete: it dismisses the progress dialog held in the reference, then
 * refetches the whole event list on success or shows the error with the fragment's context.
 */
package com.belvivik.android.store.appmodule.submodule.event.ui

import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.other.util.showError
import kotlin.jvm.internal.Ref

private class DeleteResultHandler(
    private val dialog: Ref.ObjectRef<MaterialDialog>,
    private val fragment: EventListFragment
) : (Result<Any?>) -> Unit {

    override fun invoke(result: Result<Any?>) {
        dialog.element?.dismiss()

        result
            .onSuccess {
                fragment.fetchEventList()
            }
            .onFailure {
                showError(fragment.context, it)
            }

    }

}
