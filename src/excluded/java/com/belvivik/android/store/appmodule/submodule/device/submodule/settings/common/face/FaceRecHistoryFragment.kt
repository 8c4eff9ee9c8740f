/*
 * Shows a two-column grid of face images recorded for one face profile on a device, and lets the
 * user open a report, delete an image, play the event video behind it or open the profile.
 * Arguments read in onCreateView feed setup and a presenter reload, and the presenter's results
 * come back through updateList and completeRemove. An activity-scoped view model and store
 * observers push removals, image refetches and title refreshes into the screen. When the last
 * image goes, the fragment leaves the screen unless isLabel is set.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.appmodule.submodule.event.p2pvideodownload.EventVideoDownloadTask
import com.belvivik.android.store.base.BaseMVPFragment
import com.belvivik.android.store.model.Event
import com.belvivik.android.store.model.bean.FaceImageInfo
import com.belvivik.android.store.model.bean.FaceRecInfo
import com.belvivik.android.store.model.getCacheFileURL
import com.belvivik.android.store.other.util.DeviceBoundStore
import databinding.FaceRecHistoryBinding
import dialog.AccountSession
import dialog.AppLogger
import dialog.DialogHelper
import dialog.FragmentHelper
import dialog.FragmentNavigator
import download.DownloadManager
import res.IdRes
import res.StringRes

class FaceRecHistoryFragment : BaseMVPFragment<FaceRecHistoryContract>(), HistoryView {

    companion object {
        const val TAG = "FaceRecHistoryFragment"

        /**
         * fromIndex is stored as a string, so 3 is saved as "3" and read back with getString.
         */
        fun newInstance(sn: String, profileID: String, name:String, fromFragment:String, fromIndex:Int, faceRecInfo:FaceRecInfo?, isLabel:Boolean): FaceRecHistoryFragment {
            val fragment = FaceRecHistoryFragment()
            return FragmentHelper.withArgs(fragment) {
                it.putString("sn", sn)
                it.putString("profileID", profileID)
                it.putString("name", name)
                it.putString("fromFragment", fromFragment)
                it.putString("fromIndex", "$fromIndex")
                it.putParcelable("faceRecInfo",faceRecInfo)
                it.putBoolean("isLabel",isLabel)
            }
        }
    }

    private lateinit var sn: String
    private lateinit var profileID: String
    private lateinit var name: String
    private var isLabel: Boolean = false
    private lateinit var fromFragment: String
    private lateinit var fromIndex: String
    private var faceRecInfo: FaceRecInfo? = null

    private var _binding: FaceRecHistoryBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private val viewModel: FaceRecViewModel by activityViewModels()
    /**
     * Gives HistoryView callers the same activity-scoped instance this fragment observes, so other
     * fragments in the activity share its state.
     */
    override val faceRecViewModel: FaceRecViewModel get() = viewModel

    private var recyclerView: RecyclerView? = null
    private var _adapter: FaceRecHistoryAdapter? = null
    val adapter get() = _adapter!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FaceRecHistoryBinding.inflate(inflater, container, false)
        // A missing sn, profileID, name or fromIndex returns a null view before any setup, so no
        // listeners are attached and no reload happens.
        sn = arguments?.getString("sn") ?: return null
        profileID = arguments?.getString("profileID") ?: return null
        name = arguments?.getString("name") ?: return null
        fromFragment = arguments?.getString("fromFragment") ?: "FaceRecFragment"
        fromIndex = arguments?.getString("fromIndex") ?: return null
        faceRecInfo = arguments?.getParcelable("faceRecInfo")
        // getBoolean already yields false for an absent key, matching the fallback.
        isLabel = arguments?.getBoolean("isLabel") ?:false

        // setupView must run first so the adapter exists before observers or the reload can touch
        // it.
        setupView()
        setupListener()
        presenter.reload()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clearing these drops view references after destruction; click handlers use _adapter?.
        // and so do nothing afterwards.
        recyclerView = null
        _adapter = null
        _binding = null
    }

    override fun setupListener() {
        // The observed value is treated as a face ID to remove. It is reset to null afterwards,
        // because LiveData hands its last value to each new observer, which would otherwise repeat
        // the removal when the view is recreated.
        viewModel.selectedSn.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            completeRemove(it)
            viewModel.updateSelectedSn(null) //reset value
        }

        // Null or blank keys are ignored; any other key triggers a refetch of the images.
        DeviceBoundStore.faceImageIdChanged().observe(viewLifecycleOwner) { key ->
            if (key.isNullOrBlank()) return@observe
            presenter.fetchFaceImages(false)
        }

        DeviceBoundStore.titleChanged().observe(viewLifecycleOwner) {
            updateTitle()
        }

        binding.faceProfileBtn.setOnClickListener {
            gotoFaceProfile()
        }
    }

    override fun initViews() {
        setTitle(name)
    }

    override fun setupView() {
        recyclerView = binding.recyclerView
        recyclerView?.layoutManager = GridLayoutManager(context, 2)
        _adapter = FaceRecHistoryAdapter().apply {
            // Child clicks are routed by view id, and the row is looked up again by position at
            // click time.
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    IdRes.reportBtn -> {
                        _adapter?.getItem(position)?.let {
                            FragmentNavigator.replace(parentFragmentManager, FaceRecReportFragment.newInstance(sn, it, fromFragment,isLabel), IdRes.contentFrame)
                        }
                    }
                    IdRes.deleted -> {
                        _adapter?.getItem(position)?.let { attemptDelete(it.faceID) }
                    }
                    IdRes.avatarIV -> {
                        _adapter?.getItem(position)?.let { attemptPlay(it) }
                    }
                }
            }
        }
        recyclerView?.adapter = _adapter
    }

    override fun initPresenter(): FaceRecHistoryContract {
        // Reads the arguments on its own with empty-string fallbacks, so it does not depend on the
        // lateinit fields set in onCreateView.
        val sn = arguments?.getString("sn") ?: ""
        val profileID = arguments?.getString("profileID") ?: ""
        return FaceRecHistoryPresenter(this, sn, profileID)
    }

    /**
     * Returns early if the ID is not in the list. With [A, B], removing A leaves B, so only A's
     * row is removed. With just [A] and isLabel false, the profile has no images left, so the
     * records are reloaded and the fragment goes back.
     */
    override fun completeRemove(faceID:String) {
        _adapter?.data?.firstOrNull { it.faceID == faceID} ?: return
        if ( !(_adapter?.data?.filter { x ->  x.faceID != faceID }.isNullOrEmpty()) || isLabel) {
            val position = _adapter?.data?.firstOrNull() { it.faceID == faceID} ?: return
            val index = _adapter?.data?.indexOf(position)
            if (index != null) {
                _adapter?.remove(index)
            }
        } else {
            // Posted to the view's message queue, so it runs on a later main-thread pass, after
            // goBack below has been issued.
            binding.root.post{
                viewModel.updateSelectedFaceId(profileID)
            }
            // 刷新列表
            viewModel.loadFaceRecords(sn, false, false, onSuccess = {
                AppLogger.log("FaceRecViewModel","------removeFaceProfile after success")
            })
            FragmentHelper.goBack(this@FaceRecHistoryFragment)
        }
    }

    /**
     * For a null or empty list, the data is cleared and the empty view is shown. Unless isLabel is
     * set, the fragment then also navigates back.
     */
    override fun updateList(list: MutableList<FaceImageInfo>?) {
        if (list.isNullOrEmpty()) {
            _adapter?.setNewData(list)
            _adapter?.emptyView = recyclerEmptyView()
            if (!isLabel)FragmentHelper.goBack(this)
        } else {
            _adapter?.setNewData(list)
        }
    }

    private fun attemptPlay(info: FaceImageInfo) {
        // Only events below version 2 that have no videoUrl are rejected here; version 2 and above
        // go to the download queue even without a URL.
        if (info.eventVersion < 2 && info.videoUrl == null) {
            ToastUtils.t(getString(StringRes.face_rec_not_video))
            return
        }

        setLoading(true)

        // The event handed to the download queue is built from the image's event fields plus this
        // device's sn.
        val event = Event(info.eventId, 0, null, null, 0, info.eventFilename, info.eventTimestamp.toString(), null,
            info.eventTimeZone, sn, null, info.did, "", info.server, 1, true, info.eventVersion
        )

        DownloadManager.enqueue(event, object : EventVideoDownloadTask.StateListener() {
            override fun onStateChanged(eventId: String, state: EventVideoDownloadTask.State, progress: Int) {
                // A null context means the fragment is detached, so late callbacks are dropped.
                context ?: return
                // Progress states fall through to else, so the loading indicator stays up until
                // READY or FAILED.
                when (state) {
                    EventVideoDownloadTask.State.READY -> {
                        setLoading(false)
                        startPlay(event.getCacheFileURL())
                    }
                    EventVideoDownloadTask.State.FAILED -> {
                        setLoading(false)
                        ToastUtils.t(getString(StringRes.face_rec_not_video))
                    }
                    else -> {}
                }
            }
        })
    }

    private fun startPlay(url: String) {
        val inte = Intent(Intent.ACTION_VIEW)
        val uri = Uri.parse(url)
        inte.setDataAndType(uri, "video/*")
        startActivity(inte)
    }

    private fun attemptDelete(faceID: String) {
        // Deletion goes to the presenter only after the user confirms; cancelling does nothing.
        context?.let {
            DialogHelper.show(
                it, title = getString(StringRes.dialog_face_rec_history_title),
                okString = getString(StringRes.dialog_action_ok),
                cancelString = getString(StringRes.dialog_action_no),
                onOKListener = {
                   presenter.deleteFaceImage(faceID)
                },
                onCancelListener = {})
        }
    }

    private fun gotoFaceProfile(){
        // When no faceRecInfo was passed in, the profile screen opens with a fresh one built from
        // the name and a new fingerprint from AccountSession.nextId().
        val defaultFaceRecInfo = FaceRecInfo(name = name, fingerPrint = AccountSession.nextId())
        val tmpFaceRecInfo = faceRecInfo ?: defaultFaceRecInfo

        FragmentNavigator.replace(parentFragmentManager, FaceRecProfileFragment.newInstance(sn, tmpFaceRecInfo, fromFragment, isLabel = isLabel), IdRes.contentFrame)
    }

    private  fun updateTitle(){
        // Without a faceRecInfo, the title keeps the name set in initViews.
        if (faceRecInfo != null){
            binding.titleBar.titleTV.text = faceRecInfo?.nameString()
        }
    }
}
