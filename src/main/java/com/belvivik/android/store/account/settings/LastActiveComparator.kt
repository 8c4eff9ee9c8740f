/*
 * Sorts login devices by lastActive, newest first; swapping arguments to compareValues reverses
 * order, putting nulls last.
 */
package com.belvivik.android.store.account.settings

import com.belvivik.android.store.model.bean.LoginDeviceBean

class LastActiveComparator : Comparator<LoginDeviceBean> {

    override fun compare(a: LoginDeviceBean, b: LoginDeviceBean): Int {
        return compareValues(b.lastActive, a.lastActive)
    }

}
