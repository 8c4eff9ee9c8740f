/*
 * Wraps a removal step as a no-argument function that reports ActionType.Remove to the fragment's
 * completeAction.
 */
package com.belvivik.android.store.devices.settings.face

internal class FaceRecProfileRemoveAction(
    private val profileID: String,
    private val fragment: FaceRecProfileFragment
) : () -> Unit {
    override fun invoke() {
        fragment.completeAction(FaceRecProfileFragment.ActionType.Remove)
    }
}
