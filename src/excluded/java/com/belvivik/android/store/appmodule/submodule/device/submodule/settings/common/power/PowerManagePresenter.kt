/*
 * Forwards power data loading for a device serial number to the view's view model, and maps its
 * callbacks onto the view's loading, error and finish methods.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.power

import dialog.AppLogger
import io.reactivex.disposables.CompositeDisposable

class PowerManagePresenter(
    private val mView: PowerManageView,
    private val sn: String
) : PowerManagePresenterContract {

    private val disposables = CompositeDisposable()

    companion object {
        private const val TAG = "PowerManagerPresenter"
    }

    /**
     * The sn parameter shadows the constructor field, and refresh passes the field.
     */
    fun fetchPowerManageData(sn: String) {
        AppLogger.log(TAG, "-----fetchPower sn $sn")
        // The first callback turns loading off, and the second passes its value to errorStatus.
        // The trailing one turns loading on with a block that logs and finishes the view.
        mView.powerViewModel.loadPowerManageData(sn, {
            mView.lodingStatus(false)
        }, {
            mView.errorStatus(it)
        }) {
            mView.lodingStatus(true) {
                AppLogger.log(TAG, "-----fetchPowerManage")
                mView.finishSelf()
            }
        }
    }

    override fun refresh() {
        fetchPowerManageData(sn)
    }

    override fun onDestroy() {
        disposables.clear()
    }
}
