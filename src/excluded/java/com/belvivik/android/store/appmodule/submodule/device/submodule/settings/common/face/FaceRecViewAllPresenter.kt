/*
 * Pages face entries, loads the tag list and removes face profiles through the view's
 * faceRecViewMode, then passes the results back to the view. showAll picks which list is paged,
 * labeled or unlabeled, and is sent as the all flag on removal. Only LoadMore requests get a
 * cursor: the timestamp of that list's last entry. tags is only stored and returned here.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face

import com.belvivik.android.store.constants.AppConstants
import io.reactivex.disposables.CompositeDisposable
import util.AppLogger

class FaceRecViewAllPresenter(val sn: String, val showAll: Boolean, private val mView: FaceRecViewAllView) : FaceRecViewAllContract{

    private val disposables = CompositeDisposable()
    private var tags = HashSet<String>()

    override fun setTags(t: HashSet<String>) {
        tags = t
    }

    override fun getTags(): HashSet<String> = tags

    override fun start() {

        fetchFaceRecData(sn, true ,showAll)
        fetchFaceAllTags()
    }

    override fun detach() {
        disposables.clear()
    }

    /**
     * The snNew argument is sent, not the constructor's sn.
     */
    override fun fetchFaceRecData(snNew: String, refresh: Boolean, showAllItems: Boolean?, type: AppConstants.PaginationDataType){

        // Both outcomes call setAdapterData with loadNum 10, and an error passes null data after
        // showing it. showRefresh(true) runs only for Refresh requests.
        mView.faceRecViewMode.fetchFaceRecData(sn = snNew, refresh = refresh, showAllItems = showAllItems, lastItemTimestamp = getLastTimestamp(type), type = type, onSuccess = { faces ->
            mView.setAdapterData(it = faces, type = type, loadNum = 10)
        }, onError = {
            mView.showError(it)
            mView.setAdapterData(it = null, type = type, loadNum = 10)
        }, onCompleted = {
            if(type == AppConstants.PaginationDataType.Refresh) {
                mView.showRefresh(true)
            }
        })
    }

    override fun removeFaceProfile(profileIDs: List<String>?){
        // After completion, a one-ID list goes to completeRemove, any other size (including empty)
        // goes to completeRemoveAll, and a null list notifies neither.
        mView.faceRecViewMode.updateFaceTags(sn = sn ,profileId = profileIDs, all = showAll, onNext = {
            mView.setLoading(true)
        }, onCompleted = {
            mView.setLoading(false)
            if(profileIDs != null){
                if(profileIDs.size == 1){
                    mView.completeRemove(profileIDs.first())
                }else{
                    mView.completeRemoveAll(profileIDs)
                }
            }
        }, onError = {
            mView.setLoading(false)
            mView.showError(it)
        })
    }

    fun fetchFaceAllTags() {
        mView.faceRecViewMode.fetchAllTags(onError = {
            AppLogger.log("FacePresenter", "-----$it")
        })
    }

    fun getLastTimestamp(type: AppConstants.PaginationDataType): Long?{
        // For example, with showAll true and LoadMore, a last labeled timestamp of 1600000000 is
        // returned. An empty or unloaded list gives null.
        return if(type == AppConstants.PaginationDataType.LoadMore){
            val list = if(showAll) mView.faceRecViewMode.getLabeledFaces().value else mView.faceRecViewMode.getUnlabeledFaces().value
            val faceRecInfo = list?.lastOrNull() ?: return null
            // timestamps below this minimum are not used as a paging cursor
            return if(faceRecInfo.timestamp >= 1500132366) faceRecInfo.timestamp else null
        }else null
    }

}
