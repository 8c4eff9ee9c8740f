/*
 * Shows the face recognition settings for the device whose serial arrives as the "sn" argument. It
 * offers a switch that turns facial recognition on or off, plus two horizontal lists of labeled
 * and unlabeled faces read from an activity-scoped view model. onCreateView first builds the views
 * in setupView, then attaches listeners and observers, then asks the presenter to load. Each
 * change to either face LiveData is debounced for 300 ms through FaceRecHandler, which calls
 * setAdapterData to show at most ten faces. Switching on may first require accepting a policy
 * dialog; the new state is then sent to DeviceService and silently reverted if the request fails.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.appmodule.ui.activity.WebViewActivity
import com.belvivik.android.store.base.BaseMVPFragment
import com.belvivik.android.store.model.bean.DeviceSettings
import com.belvivik.android.store.model.bean.FaceRecInfo
import com.belvivik.android.store.model.bean.User
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.wuuklib.util.setClickable
import dialog.DialogHelper
import dialog.FragmentNavigator
import dialog.addTo
import dialog.withArgs
import databinding.FaceRecBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import kotlin.math.min
import repository.DeviceRepository
import res.R
import rx.checkResponse
import rx.handleErrors
import rx.withContext

class FaceRecFragment : BaseMVPFragment<FaceRecContract>(), FaceRecView {

    companion object {

        const val TAG = "FaceRecFragment"
        /**
         * Each list has its own message code, so removing pending messages for one list never
         * cancels a refresh queued for the other.
         */
        const val SET_DATA_LABEL = 0x02
        const val SET_DATA_UN_LABEL = 0x03

        fun newInstance(sn: String) = FaceRecFragment().withArgs {
            it.putString("sn", sn)
        }
    }


    private lateinit var mRoot: FaceRecBinding

    /**
     * Scoped to the activity, so the face lists survive this fragment being replaced and recreated
     * within the same activity.
     */
    private val mViewModelFaceRec: FaceRecViewModel by activityViewModels()

    private var recyclerViewLabel: RecyclerView? = null
    private var recyclerViewUnLabel: RecyclerView? = null
    private lateinit var sn: String
    private var adapterLabel: FaceRecAdapter? = null
    private var adapterUnLabel: FaceRecAdapter? = null

    private var faceRecHandler: Handler? = null
    /**
     * Handed to FaceRecHandler so that delayed messages still queued do not keep this fragment
     * strongly reachable.
     */
    private val outClass = WeakReference<FaceRecFragment>(this)
    private var dialog: MaterialDialog? = null

    /**
     * Taken from DeviceRepository in setupView and used there only to seed the switch.
     */
    private var doorbellSetting: DeviceSettings? = null

    override fun showRefresh(refreshing: Boolean) {
        mRoot.refreshLayout.isRefreshing = refreshing
    }

    override fun initViews() {
        val title = getString(R.string.face_rec_title)
        setTitle(title)
    }

    override fun getFaceRecViewMode(): FaceRecViewModel = mViewModelFaceRec

    override fun initPresenter(): FaceRecContract =
        FaceRecPresenter(arguments?.getString("sn") ?: "", this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRoot = FaceRecBinding.inflate(inflater, container, false)
        // sn must be set before setupView and any settings update use it; without an "sn" argument
        // no view is created at all.
        sn = arguments?.getString("sn") ?: return null
        setupView()
        setupListener()
        // Called after setupListener, so the observers are already registered when the presenter's
        // results reach the view model.
        presenter.load()

        return mRoot.root
    }

    override fun setupListener() {

        mRoot.viewAllLabel.setOnClickListener {
            gotoViewAllFragment(true)
        }
        mRoot.viewAllUnLabel.setOnClickListener {
            gotoViewAllFragment(false)
        }

        // setupView sets the initial checked state before this listener exists, so restoring the
        // saved state sends no update request.
        mRoot.switchFace.setOnCheckedChangeListener { _, isChecked ->
            attemptUpdateSwitch(isChecked)
        }

        // Each emission drops any pending refresh and schedules a new one 300 ms later, so a burst
        // of updates ends in a single adapter refresh.
        mViewModelFaceRec.labeledFaces.observe(viewLifecycleOwner) {
            faceRecHandler?.removeMessages(SET_DATA_LABEL)
            faceRecHandler?.sendEmptyMessageDelayed(SET_DATA_LABEL, 300)
        }

        mViewModelFaceRec.unlabeledFaces.observe(viewLifecycleOwner) {
            faceRecHandler?.removeMessages(SET_DATA_UN_LABEL)
            faceRecHandler?.sendEmptyMessageDelayed(SET_DATA_UN_LABEL, 300)
        }
    }

    private fun attemptUpdateSwitch(isChecked: Boolean) {
        // a user needs to accept face recognition policy privacy
        if (isChecked && User.getCurrent()?.isPolicyRead != true) {

            val v = View.inflate(requireContext(), R.layout.view_dialog_face_switch, null)
            val titlePrivacy = v.findViewById<TextView>(R.id.titlePrivacy)
            titlePrivacy.setClickable("privacy", {
                WebViewActivity.start(context, "https://account.company.example/policy")
            })
            // Accept applies the switch, sends it to the device and records the policy as read;
            // decline flips the switch back without firing the listener. Neither back press nor an
            // outside touch can dismiss the dialog.
            dialog = DialogHelper.showDialog(
                context = requireContext(),
                title = getString(R.string.dialog_title_notice),
                contentView = v,
                accept = getString(R.string.dialog_action_accept),
                decline = getString(R.string.dialog_action_decline),
                action = {
                    updateUIForSwitch(isChecked)
                    updateDoorbellSettings(isChecked)

                    presenter.savePolicyRead()
                },
                declineAction = {
                    setSwitchSilently(!isChecked)
                },
                cancelable = false,
                cancelOnTouchOutside = false
            )
        } else {
            updateUIForSwitch(isChecked)
            updateDoorbellSettings(isChecked)
        }
    }

    /**
     * The no-argument Handler binds to the looper of the creating thread, which is the main thread
     * because setupView creates it.
     */
    class FaceRecHandler(val fragmentRef: WeakReference<FaceRecFragment>) : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SET_DATA_LABEL -> {
                    val ref = fragmentRef.get()
                    ref?.setAdapterData(true)
                }
                SET_DATA_UN_LABEL -> {
                    val ref = fragmentRef.get()
                    ref?.setAdapterData(false)
                }
            }
        }
    }

    override fun setupView() {

        // Created before setupListener registers the observers that post to it.
        faceRecHandler = FaceRecHandler(outClass)

        val device = DeviceRepository.findDevice(sn)
        doorbellSetting = device?.settings

        doorbellSetting?.let {
            // A null setting is treated as off; updateUIForSwitch then hides the list area when
            // the switch is off.
            mRoot.switchFace.isChecked = it.allowFacialRecognition ?: false
            updateUIForSwitch(mRoot.switchFace.isChecked)
        }

        // Pull-to-refresh is disabled; the layout only shows a refreshing indicator and wraps the
        // lists hidden by the switch.
        mRoot.refreshLayout.isEnabled = false
        recyclerViewUnLabel = mRoot.recyclerViewUnLabel
        recyclerViewUnLabel?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapterUnLabel = FaceRecAdapter()
        adapterUnLabel?.setOnItemClickListener { _, _, position ->
            val item = adapterUnLabel?.getItem(position)
            item?.let {
                // Unlabeled taps pass false explicitly, while the labeled list below relies on the
                // default of true.
                gotoFaceHistory(it, position, false)
            }
        }


        recyclerViewUnLabel?.adapter = adapterUnLabel
        recyclerViewLabel = mRoot.recyclerViewLabel
        recyclerViewLabel?.setHasFixedSize(true)
        recyclerViewLabel?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapterLabel = FaceRecAdapter()
        adapterLabel?.setOnItemClickListener { _, _, position ->
            val item = adapterLabel?.getItem(position)
            item?.let {
                gotoFaceHistory(it, position)
            }
        }
        recyclerViewLabel?.adapter = adapterLabel

        // The adapters are new here, so this shows a loading view until the first setAdapterData
        // replaces it with data or an empty view.
        if (adapterLabel?.data.isNullOrEmpty()) {
            adapterLabel?.setEmptyView(recyclerLoadingView())
        }

        if (adapterUnLabel?.data.isNullOrEmpty()) {
            adapterUnLabel?.setEmptyView(recyclerLoadingView())
        }

        // The activity-scoped LiveData may already hold faces from an earlier visit, so the
        // view-all links are set before any observer fires.
        checkViewAll()
    }

    private fun setAdapterData(isLabel: Boolean) {
        val data = if (isLabel) {
            mViewModelFaceRec.labeledFaces
        } else {
            mViewModelFaceRec.unlabeledFaces
        }
        val adapter = if (isLabel) {
            adapterLabel
        } else {
            adapterUnLabel
        }
        val view = if (isLabel) {
            mRoot.viewAllLabel
        } else {
            mRoot.viewAllUnLabel
        }
        // Runs on the main looper after the current message; the context check skips the update if
        // the fragment was detached during the delay.
        faceRecHandler?.post {
            if (context == null) return@post
            if (data.value.isNullOrEmpty()) {
                adapter?.setEmptyView(recyclerEmptyView())
                view.visibility = GONE
            } else {
                view.visibility = VISIBLE
            }
            // show at most the first 10 faces
            val showSizeOfData = min(10, data.value?.size ?: 0)
            val showData = ArrayList<FaceRecInfo>()
            for (i in 0 until showSizeOfData) {
                data.value?.get(i)?.let {
                    showData.add(it)
                } ?: break
            }
            adapter?.setNewData(showData)
            // Clears the refreshing indicator once data or the empty view is in place.
            mRoot.refreshLayout.isRefreshing = false
        }
    }

    private fun checkViewAll() {
        val labelFaces = mViewModelFaceRec.labeledFaces
        val unLabelFaces = mViewModelFaceRec.unlabeledFaces
        // A view-all link is shown only when its list holds at least one face.
        if (labelFaces.value != null && labelFaces.value?.isNotEmpty() == true) {
            mRoot.viewAllLabel.visibility = VISIBLE
        } else {
            mRoot.viewAllLabel.visibility = GONE
        }
        if (unLabelFaces.value != null && unLabelFaces.value?.isNotEmpty() == true) {
            mRoot.viewAllUnLabel.visibility = VISIBLE
        } else {
            mRoot.viewAllUnLabel.visibility = GONE
        }
    }

    private fun gotoFaceHistory(
        item: FaceRecInfo,
        currentIndex: Int,
        isLabeled: Boolean = true
    ) {
        val fragmentManager = parentFragmentManager
        // Faces without a profileID cannot open a history screen, so such taps are ignored.
        val profileID = item.profileID ?: return
        val name = item.nameString()
        // TAG and the tapped position go to the history fragment along with the item and whether
        // it came from the labeled list.
        FragmentNavigator.show(
            fragmentManager,
            FaceRecHistoryFragment.newInstance(
                sn,
                profileID,
                name,
                TAG,
                currentIndex,
                item,
                isLabeled
            ),
            R.id.contentFrame
        )
    }

    fun cleanFaceRecAddID() {}

    private fun gotoViewAllFragment(isLabeled: Boolean) {
        FragmentNavigator.show(
            parentFragmentManager,
            FaceRecViewAllFragment.newInstance(sn, isLabeled),
            R.id.contentFrame
        )
    }

    private fun updateUIForSwitch(isChecked: Boolean) {
        // Turning recognition off hides both face lists, because they live inside refreshLayout.
        mRoot.refreshLayout.visibility = if (isChecked) VISIBLE else GONE
    }

    private fun setSwitchSilently(checked: Boolean) {
        // The listener is detached so this programmatic change does not call attemptUpdateSwitch,
        // which would show the dialog again or send another request.
        mRoot.switchFace.setOnCheckedChangeListener(null)
        mRoot.switchFace.isChecked = checked
        mRoot.switchFace.setOnCheckedChangeListener { _, isChecked ->
            attemptUpdateSwitch(isChecked)
        }
    }

    private fun updateDoorbellSettings(isChecked: Boolean) {
        // The flag is sent as the string "true" or "false".
        DeviceService.updateSettings(
            sn, mapOf(
                "allow_facial_recognition" to "$isChecked"
            )
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withContext(requireContext())
            .checkResponse()
            .handleErrors()
            .subscribe({ response ->
                val settings = DeviceRepository.findDevice(sn)?.settings

                // The cached device settings are updated only after the server accepts the change.
                settings?.allowFacialRecognition = isChecked
            }, {
                // on error, go back toggle button
                setSwitchSilently(!mRoot.switchFace.isChecked)
                // The error path inverts whatever the switch shows now, which restores the state
                // before the failed change, and then syncs the list visibility to it.
                updateUIForSwitch(mRoot.switchFace.isChecked)
            }).addTo(mDisposables)
    }
}
