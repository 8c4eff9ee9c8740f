/*
 * Callback for deleting a whole day's events: it hides the loading indicator, then reloads the
 * list on success or shows the error.
 */
package com.belvivik.android.store.appmodule.submodule.event.ui

import com.belvivik.android.store.other.util.showError

private class DeleteAllDayResultHandler(
    private val fragment: EventListFragment
) : (Result<Any?>) -> Unit {

    override fun invoke(result: Result<Any?>) {
        fragment.hideLoading()
        result
            .onSuccess { fragment.fetchEventList() }
            .onFailure { showError(fragment.context, it) }
    }

}
