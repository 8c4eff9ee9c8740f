/*
 * Shows a two-column grid of face images recorded for one profile on one device, loaded through
 * FaceProfileApi and kept in dataList for reuse. onCreateView reads the arguments written by
 * newInstance, then builds the grid, registers observers and starts the first load, in that order.
 * Item taps open a report, delete an image after a confirmation dialog, or download and play the
 * event video through ActiveDownloadTracker. Deletions made here and face ids posted to the shared
 * FaceRecViewModel filter both go through completeRemove. An emptied list pops the fragment unless
 * isLabel is set, and a non-blank storeBanners value forces a reload.
 */
package com.belvivik.android.store.devices.settings.face

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.FaceRecHistoryBinding
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.events.ActiveDownloadTracker
import com.belvivik.android.store.events.EventVideoDownloadTask
import com.belvivik.android.store.model.Event
import com.belvivik.android.store.model.bean.FaceImageInfo
import com.belvivik.android.store.model.bean.FaceRecInfo
import com.belvivik.android.store.model.cacheFileURL
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.FaceProfileApi
import com.belvivik.android.store.util.DateUtils
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.withArguments
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * fragment to handle Face history.
 */
class FaceRecHistoryFragment : BaseFragment() {

    /**
     * View binding; it is set in onCreateView and set back to null in onDestroyView.
     */
    private var _mRoot: FaceRecHistoryBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val mRoot get() = _mRoot!!

    private var recyclerView: RecyclerView? = null
    private var adapter: FaceRecHistoryAdapter? = null

    private val nonNullAdapter get() = adapter!!

    private val mViewModelFaceRec: FaceRecViewModel by activityViewModels()


    /**
     * Filled from arguments in onCreateView; reading any of these before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sn: String
    private lateinit var profileID: String
    private lateinit var name: String
    private lateinit var fromFragment: String
    private lateinit var fromIndex: String

    /**
     * Optional; when null, updateTitle leaves the title alone and gotoFaceProfile builds a
     * FaceRecInfo from name and the current time.
     */
    private var faceRecInfo: FaceRecInfo? = null
    /**
     * When true, an empty list keeps this screen open instead of popping back.
     */
    private var isLabel = false

    // full datalist
    private var dataList: List<FaceImageInfo>? = null


    /**
     * With useCache true and a non-empty dataList, only the cached list is re-rendered; otherwise
     * the images are fetched again, and the subscription is registered in mDisposables.
     */
    private fun allFaceHistory(useCache: Boolean = true) {
        if (!useCache || this.dataList.isNullOrEmpty()) {
            // shows loading hud
            addToComposite(FaceProfileApi.getFaceImages(sn, profileID, 10)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .showLoadingHUD(requireContext())
                .checkError()
                .extractData()
                .collectError()
                // ui thread when completed and error responses.
                .subscribe({
                    // success
                    dataList = it
                    // dataList is replaced first so that later cached calls show this result.
                    updateList(it)

                    // if received
                    val bannersContent = StoreViewModelHolder.storeBanners.value
                    // Resetting storeBanners to null does not cause another reload, because the
                    // storeBanners observer returns early on a null or blank value.
                    if (!bannersContent?.toString().isNullOrBlank()) {
                        // set null after successfully updated once.
                        StoreViewModelHolder.storeBanners.value = null
                    }
                }, {
                    // failed
                    showErrorToast(requireContext(), it)
                }), mDisposables)
        } else {
            // load cached data, no additional request
            updateList(this.dataList)
        }
    }

    /**
     * A null or empty list still goes to the adapter so that old rows are cleared and the empty
     * view appears. The screen then pops back unless isLabel is set.
     */
    private fun updateList(list: List<FaceImageInfo>?) {
        if (list.isNullOrEmpty()) {
            adapter?.setNewData(list)
            adapter?.setEmptyView(recyclerEmptyView())
            if (!isLabel) {
                popBackStackIfAdded()
            }
        } else {
            adapter?.setNewData(list)
        }
    }

    /**
     * The title starts as the name argument; updateTitle may later replace it with faceRecInfo's
     * nameString.
     */
    override fun initViews() {
        setTitle(name)
    }

    /**
     * Child clicks are dispatched by view id. Each branch looks up the item at the clicked
     * position and does nothing if there is none.
     */
    private fun setupView() {
        recyclerView = mRoot.recyclerView
        recyclerView?.layoutManager = GridLayoutManager(context, 2)
        adapter = FaceRecHistoryAdapter().also {
            it.setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    ViewIds.reportBtn -> {
                        val faceImageInfo = adapter?.getItem(position) ?: return@setOnItemChildClickListener
                        // show face detail
                        FragmentNavigator.replaceFragment(
                            parentFragmentManager,
                            FaceRecReportFragment.newInstance(sn, faceImageInfo, fromFragment, isLabel),
                            ViewIds.contentFrame)
                    }
                    ViewIds.deleted -> {
                        val faceImageInfo = adapter?.getItem(position) ?: return@setOnItemChildClickListener
                        attemptDelete(faceImageInfo.faceID)
                    }
                    ViewIds.avatarIV -> {
                        val faceImageInfo = adapter?.getItem(position) ?: return@setOnItemChildClickListener
                        attemptPlay(faceImageInfo)
                    }
                }
            }
        }
        recyclerView?.adapter = adapter
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so it stops when the view is destroyed.
     */
    private fun setupListener() {
        mViewModelFaceRec.getFaceIdFilter().observe(viewLifecycleOwner) {
            // setFaceIdFilter(null) below sends null back through this observer, and this guard
            // keeps that from looping.
            if (it == null) {
                return@observe
            }

            completeRemove(it)
            // reset filter
            mViewModelFaceRec.setFaceIdFilter(null)
        }

        // to know should reload face_history
        StoreViewModelHolder.storeBanners.observe(viewLifecycleOwner) { notifications ->
            if (notifications?.toString().isNullOrBlank()) {
                return@observe
            }

            // Passing false skips the cache so the server list is fetched again.
            allFaceHistory(false)
        }

        // A change in storeCoupons only refreshes the title from faceRecInfo.
        StoreViewModelHolder.storeCoupons.observe(viewLifecycleOwner) {
            updateTitle()
        }

        mRoot.addProfileButton.setOnClickListener {
            gotoFaceProfile()
        }
    }


    /**
     * An event whose version is below 2 and that has no videoUrl is rejected at once. Otherwise an
     * Event is built from the image's id, filename, timestamp as a string, time zone, did, server
     * and version, together with sn and fixed values, and its download is started.
     */
    private fun attemptPlay(info: FaceImageInfo) {
        if (info.eventVersion < 2 && info.videoUrl == null) {
            ToastUtils.showShort(getString(StringResources.face_rec_not_video))
            return
        }

        showLoading()

        val event = Event(
            info.eventId,
            0,
            null,
            null,
            null,
            0,
            info.eventFilename,
            info.eventTimestamp.toString(),
            null,
            info.eventTimeZone,
            sn,
            null,
            info.did,
            "",
            info.server,
            1,
            true,
            info.eventVersion
        )

        // Only READY and FAILED hide the loading indicator; any other state leaves it showing
        // while the download continues.
        ActiveDownloadTracker.startDownload(event, object : EventVideoDownloadTask.DownloadListener {
            override fun onStateChanged(eventId: String, state: EventVideoDownloadTask.State, errorCode: Int) {
                // The callback can arrive after the fragment has detached, and getString would
                // then throw, so the callback returns early.
                if (context == null) {
                    return
                }

                when(state) {
                    EventVideoDownloadTask.State.READY -> {
                        hideLoading()
                        startPlay(event.cacheFileURL)
                    }
                    EventVideoDownloadTask.State.FAILED -> {
                        hideLoading()
                        ToastUtils.showShort(getString(StringResources.face_rec_not_video))
                    }
                    else -> {

                    }
                }
            }

        })
    }


    /**
     * The video is handed to any activity that can view a video MIME type, using the cache URL of
     * the downloaded event.
     */
    private fun startPlay(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(url), "video/*")
        startActivity(intent)
    }

    /**
     * Nothing happens while the fragment is detached, and only the positive button deletes.
     */
    private fun attemptDelete(faceId: String) {
        context?.let { context ->
            DialogUtils.createDialog(
                context,
                message = getString(StringResources.dialog_face_rec_history_title),
                positiveText = getString(StringResources.dialog_action_ok),
                negativeText = getString(StringResources.dialog_action_no),
                onPositive = { deleteFaceImage(faceId) },
                onNegative = { })
        }
    }

    /**
     * When the view model reports success, the same removal path runs as for a face id posted
     * through the filter.
     */
    private fun deleteFaceImage(faceId: String) {
        mViewModelFaceRec.deleteFaceImage(sn, faceId, context = requireContext(), onSuccess = { completeRemove(faceId) }, onError = { error -> showErrorToast(requireContext(), error) })
    }

    /**
     * Returns early when faceId is not in the adapter, so a repeated notification for an already
     * removed image does nothing.
     */
    private fun completeRemove(faceId: String) {
        // get the removed photo info
        val removeBtn = adapter?.data?.firstOrNull { it.faceID == faceId } ?: return
        val newList = adapter?.data?.filter { it.faceID != faceId }
        // Removing the last row while isLabel is false refreshes the view model's face data and
        // pops back. setSnFilter is posted to the root view so that it runs after the current
        // pass.
        if (newList.isNullOrEmpty() && !isLabel) {
            // if this is the last, go back
            mRoot.root.post {
                mViewModelFaceRec.setSnFilter(profileID)
            }
            mViewModelFaceRec.fetchFaceRecData(sn, false, false)
            popBackStackIfAdded()
        } else {
            // Removes by position. For example, with rows [A, B, C], removing B finds index 1. The
            // fallback of 0 applies only when the adapter data is null.
            adapter?.remove(adapter?.data?.indexOf(removeBtn) ?: 0)
        }
    }

    /**
     * Opens the profile list, passing the same sn, fromFragment and isLabel on to it.
     */
    private fun gotoFaceProfile() {

        val faceInfo = faceRecInfo ?: FaceRecInfo(
            name,
            DateUtils.currentTimestampSeconds
        )

        // show profile list
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            FaceRecProfileFragment.newInstance(sn, faceInfo, fromFragment, isLabel = isLabel),
            ViewIds.contentFrame)
    }

    /**
     * A new empty view is inflated on each call and has no parent.
     */
    private fun recyclerEmptyView(): View = View.inflate(context, LayoutResources.recycler_item_empty, null)

    private fun updateTitle() {
        if (faceRecInfo != null) {
            mRoot.headBar.titleText.text = faceRecInfo?.nameString()
        }
    }

    /**
     * If sn, profileID, name or fromIndex is missing, the method returns null before any setup, so
     * no grid or listeners are created. fromFragment defaults to "FaceRecFragment".
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _mRoot = FaceRecHistoryBinding.inflate(inflater, container, false)

        sn = arguments?.getString("sn") ?: return null
        profileID = arguments?.getString("profileID") ?: return null
        name = arguments?.getString("name") ?: return null
        fromFragment = arguments?.getString("fromFragment") ?: "FaceRecFragment"
        fromIndex = arguments?.getString("fromIndex") ?: return null
        faceRecInfo = arguments?.getParcelable("faceRecInfo")

        // getBoolean gives false when the key is absent.
        isLabel = arguments?.getBoolean("isLabel") ?: false

        // setupView has to run before subscribe, because updateList writes through the adapter and
        // would silently do nothing while the adapter is null.
        setupView()
        setupListener()
        subscribe()

        return mRoot.root
    }

    private fun subscribe() {
        allFaceHistory()
    }

    /**
     * Views and the adapter are dropped, but dataList is kept, so a recreated view re-renders it
     * through the cache path of allFaceHistory.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView = null
        adapter = null
        _mRoot = null
        ActiveDownloadTracker.clear()
    }

    companion object {
        const val TAG = "FaceRecHistoryFragment"

        /**
         * fromIndex is stored as a String and read back with getString; faceRecInfo may be null.
         */
        fun newInstance(sn: String, profileID: String, name: String, fromFragment: String, fromIndex: Int, faceRecInfo: FaceRecInfo?, isLabel: Boolean) =
            FaceRecHistoryFragment().withArguments {
                putString("sn", sn)
                putString("profileID", profileID)
                putString("name", name)
                putString("fromFragment", fromFragment)
                putString("fromIndex", fromIndex.toString())
                putParcelable("faceRecInfo", faceRecInfo)
                putBoolean("isLabel", isLabel)
            }
    }
}
