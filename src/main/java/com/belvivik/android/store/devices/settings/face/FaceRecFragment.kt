/*
 * Shows a device's face recognition screen: a switch that turns the feature on or off on the
 * server, and two horizontal previews of labeled and unlabeled faces held in an activity-scoped
 * view model. onCreateView reads the device serial from the arguments, builds the lists and
 * listeners, then asks the view model to fetch both face sets and all tags. Each change to a face
 * list is debounced through a Handler for 300 ms before the matching adapter is refilled with at
 * most ten entries. Turning the switch on first needs the policy dialog to be accepted, unless the
 * user has already accepted it. A failed server update flips the switch back without re-entering
 * its listener.
 */
package com.belvivik.android.store.devices.settings.face

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.User
import com.belvivik.android.store.model.bean.DeviceSettings
import com.belvivik.android.store.model.bean.FaceRecInfo
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.AccountApi
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.makeLinkClickable
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.withArguments
import app.ui.binding.FragmentFaceRecognitionBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import kotlin.math.min

class FaceRecFragment : BaseFragment() {
    /**
     * Scoped to the host activity rather than to this fragment, so the lists it holds outlive this
     * fragment when it is replaced in contentFrame.
     */
    private val mViewModelFaceRec: FaceRecViewModel by activityViewModels()
    // binding
    private lateinit var mRoot: FragmentFaceRecognitionBinding

    /**
     * Given to FaceRecHandler so that delayed messages do not keep the fragment alive; once it is
     * collected, get() returns null and the message is dropped.
     */
    private val fragmentRef = WeakReference(this)
    /**
     * Set in onCreateView from the "sn" argument; anything that reads it before that throws.
     */
    private lateinit var sn: String

    /**
     * Created in setupView; the face-list observers post through it to debounce adapter refills.
     */
    private var faceRecHandler: FaceRecHandler? = null
    private var adapterLabel: FaceRecAdapter? = null
    private var adapterUnLabel: FaceRecAdapter? = null

    private var recyclerViewLabel: RecyclerView? = null

    private var recyclerViewUnLabel: RecyclerView? = null

    private var dialog: MaterialDialog? = null
    /**
     * The cached settings of the device found in DeviceManager, read once to seed the switch.
     */
    private var doorbellSetting: DeviceSettings? = null

    override fun initViews() {
        val title = getString(R.string.face_rec_title)
        setTitle(title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRoot = FragmentFaceRecognitionBinding.inflate(inflater, container, false)

        // Without an "sn" argument no view is returned and none of the setup below runs.
        val address = arguments?.getString("sn") ?: return null
        this.sn = address

        // setupView must run before setupListener, because the observers post to faceRecHandler,
        // and with a null handler their messages would be silently dropped.
        setupView()
        setupListener()

        // Errors from either face fetch are shown as a toast.
        subscribe(sn) { t: Throwable -> showErrorToast(requireContext(), t) }

        return mRoot.root
    }

    private fun setupView() {
        faceRecHandler = FaceRecHandler(fragmentRef)

        // Set face switch to deviceSettings
        val doorbell = DeviceManager.findDeviceBySn(sn)
        doorbellSetting = doorbell?.settings

        // If the device is not found, the switch keeps its layout default and the list area's
        // visibility is left unchanged.
        doorbellSetting?.let {
            // A null setting counts as off.
            mRoot.faceSwitch.isChecked = it.allowFacialRecognition ?: false
            updateUIForSwitch(mRoot.faceSwitch.isChecked)
        }

        // Pull-to-refresh is turned off; the layout only serves as the container whose visibility
        // follows the switch.
        mRoot.refreshLayout.isEnabled = false

        // UnLabel face
        recyclerViewUnLabel = mRoot.recyclerUnLabel
        recyclerViewUnLabel?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Unlabeled items open the history screen with isLabeled = false.
        adapterUnLabel = FaceRecAdapter().apply {
            setOnItemClickListener { _, _, position ->
                val item = adapterUnLabel?.getItem(position) as FaceRecInfo?
                item?.let { gotoFaceHistory(it, position, false) }
            }
        }
        recyclerViewUnLabel?.adapter = adapterUnLabel

        // Label face
        recyclerViewLabel = mRoot.recyclerLabel
        recyclerViewLabel?.setHasFixedSize(true)
        recyclerViewLabel?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapterLabel = FaceRecAdapter().apply {
            setOnItemClickListener { _, _, position ->
                val item = adapterLabel?.getItem(position) as FaceRecInfo?
                item?.let { gotoFaceHistory(it, position) }
            }
        }
        recyclerViewLabel?.adapter = adapterLabel

        // On a fresh adapter this shows a loading view until setAdapterData replaces it with data
        // or the empty view.
        if (adapterLabel?.data.isNullOrEmpty()) {
            adapterLabel?.setEmptyView(recyclerLoadingView())
        }
        if (adapterUnLabel?.data.isNullOrEmpty()) {
            adapterUnLabel?.setEmptyView(recyclerLoadingView())
        }

        // Because the view model is activity-scoped, data from an earlier visit can make the
        // view-all links visible at once.
        checkViewAll()
    }

    private fun setupListener() {
        // Click action
        mRoot.viewAllLabel.setOnClickListener {
            gotoViewAllFragment(true)
        }
        mRoot.viewAllUnLabel.setOnClickListener {
            gotoViewAllFragment(false)
        }

        // Face switch change action
        mRoot.faceSwitch.setOnCheckedChangeListener { _, isChecked ->
            attemptUpdateSwitch(isChecked)
        }

        // Observe face list changes
        mViewModelFaceRec.getLabeledFaces().observe(
            viewLifecycleOwner,
            Observer {
                // Cancelling the pending message before resending collapses bursts: updates at 0,
                // 100 and 200 ms give a single refill at 500 ms.
                faceRecHandler?.removeMessages(SET_DATA_LABEL)
                faceRecHandler?.sendEmptyMessageDelayed(SET_DATA_LABEL, 300)
            }
        )
        mViewModelFaceRec.getUnlabeledFaces().observe(
            viewLifecycleOwner,
            Observer {
                faceRecHandler?.removeMessages(SET_DATA_UN_LABEL)
                faceRecHandler?.sendEmptyMessageDelayed(SET_DATA_UN_LABEL, 300)
            }
        )
    }

    /**
     * Reads the list's current value when the posted block runs, not the value that triggered the
     * observer.
     */
    private fun setAdapterData(isLabeled: Boolean) {
        val mediatorList = if (isLabeled) {
            mViewModelFaceRec.getLabeledFaces()
        } else {
            mViewModelFaceRec.getUnlabeledFaces()
        }
        val adapter = if (isLabeled) {
            adapterLabel
        } else {
            adapterUnLabel
        }
        val viewAll = if (isLabeled) {
            mRoot.viewAllLabel
        } else {
            mRoot.viewAllUnLabel
        }
        // Posting defers the work to the next loop pass; the context check skips it if the
        // fragment has been detached meanwhile.
        faceRecHandler?.post {
            if (context != null) {
                // An empty list also swaps the loading view for the empty view; setNewData below
                // still runs with an empty list.
                if (mediatorList.value.isNullOrEmpty()) {
                    adapter?.setEmptyView(recyclerEmptyView())

                    viewAll.visibility = View.GONE
                } else {
                    viewAll.visibility = View.VISIBLE
                }

                // Only a preview is shown: 25 faces give the first 10, and 4 faces give all 4. The
                // full list is on the view-all screen.
                val size = min(10, mediatorList.value?.size ?: 0)
                val listItemFiltered = ArrayList<FaceRecInfo>()
                for (i in 0 until size) {
                    // Stops early if the list value has become null.
                    val item = mediatorList.value?.get(i) ?: break
                    listItemFiltered.add(item)
                }
                adapter?.setNewData(listItemFiltered)
                // Clears any refresh indicator once data is set.
                mRoot.refreshLayout.isRefreshing = false
            }
        }
    }

    private fun checkViewAll() {
        val listLabel = mViewModelFaceRec.getLabeledFaces()
        val listUnLabel = mViewModelFaceRec.getUnlabeledFaces()

        mRoot.viewAllLabel.visibility = if (listLabel.value.isNullOrEmpty()) View.GONE else View.VISIBLE
        mRoot.viewAllUnLabel.visibility = if (listUnLabel.value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun recyclerEmptyView(): View {
        return View.inflate(context, R.layout.recycler_item_empty, null)
    }

    private fun recyclerLoadingView(): View {
        return View.inflate(context, R.layout.view_loading_data, null)
    }

    private fun gotoViewAllFragment(isLabeled: Boolean) {
        val frm = FaceRecViewAllFragment.newInstance(sn, isLabeled)
        // Replaces this fragment in contentFrame, so onCreateView runs again and fetches again on
        // return.
        FragmentNavigator.replaceFragment(parentFragmentManager, frm, R.id.contentFrame)
    }

    private fun attemptUpdateSwitch(value: Boolean) {
        if (value) {
            // Turned-on switch.
            // Show policy dialog if first read
            val isPolicyRead = User.current?.isPolicyRead
            // A null flag, including when there is no current user, is treated as not read.
            if (isPolicyRead == null || !isPolicyRead) {
                // Show dialog
                val dialogView = View.inflate(requireContext(), R.layout.view_dialog_face_switch, null)
                val titleTextView = dialogView.findViewById<TextView>(R.id.titlePrivacy)
                // Tapping the "privacy" part of the title opens the policy page in a web view; its
                // address comes from a system property with a built-in default.
                titleTextView.makeLinkClickable("privacy", {
                    WebViewActivity.start(context, System.getProperty("store.facerec.policy.url", "https://account.store.example/policy"), getString(R.string.app_name))
                })

                // The dialog is not cancelable, so the user must accept or decline. Accepting
                // applies the UI change, sends the setting and records that the policy was read.
                dialog =
                    DialogUtils.createDialog(
                        context = requireContext(),
                        title = getString(R.string.dialog_title_notice), view = dialogView,
                        positiveText = getString(R.string.dialog_action_accept),
                        negativeText = getString(R.string.dialog_action_decline),
                        positiveAction = {
                            updateUIForSwitch(value)
                            updateDoorbellSettings(value)
                            markPolicyRead()
                        },
                        negativeAction = {
                            // User denied policy -> revert!
                            setSwitchSilently(!value)
                        },
                        cancelable = false,
                        cancelOnTouchOutside = false
                    )
            } else {
                // The policy was already accepted, so the change is applied directly.
                updateUIForSwitch(value)
                updateDoorbellSettings(value)
            }
        } else {
            // Turned-off switch
            updateUIForSwitch(value)
            updateDoorbellSettings(value)
        }
    }

    private fun updateUIForSwitch(value: Boolean) {
        // The face lists are visible only while the switch is on.
        mRoot.refreshLayout.visibility = if (value) View.VISIBLE else View.GONE
    }

    private fun setSwitchSilently(checked: Boolean) {
        // The listener is detached first so that setting isChecked does not call
        // attemptUpdateSwitch again, which would send another update or show the dialog again; the
        // same listener as in setupListener is then reattached.
        mRoot.faceSwitch.setOnCheckedChangeListener(null)
        mRoot.faceSwitch.isChecked = checked
        mRoot.faceSwitch.setOnCheckedChangeListener { _, isChecked ->
            attemptUpdateSwitch(isChecked)
        }
    }

    /**
     * The value is sent as the string "true" or "false". On success the cached device settings are
     * updated so that the next setupView seeds the switch correctly.
     */
    private fun updateDoorbellSettings(value: Boolean) {
        var disposable = DeviceApi.updateSettings(
            sn,
            mapOf("allow_facial_recognition" to value.toString())
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .subscribe({
                // Success
                val doorbell = DeviceManager.findDeviceBySn(sn)
                doorbell?.settings?.allowFacialRecognition = value
            }, {
                // Failure
                setSwitchSilently(!mRoot.faceSwitch.isChecked)
                updateUIForSwitch(mRoot.faceSwitch.isChecked)
            })
        // Kept in mDisposables from BaseFragment along with the other requests.
        addToComposite(disposable, mDisposables)
    }

    private fun markPolicyRead() {
        var disposable = AccountApi.updateProfile(mapOf("policy_read" to "true"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .subscribe({
                // Cached so that later attempts to turn the switch on skip the policy dialog.
                User.current?.isPolicyRead = true
            })
        addToComposite(disposable, mDisposables)
    }

    private fun gotoFaceHistory(item: FaceRecInfo, position: Int, isLabeled: Boolean = true) {
        parentFragmentManager?.let {
            // A face without a profileID does nothing on click; a missing name is passed as an
            // empty string.
            item.profileID?.let { it1 ->
                FaceRecHistoryFragment.newInstance(sn, it1, item.nameString() ?: "", TAG, position, item, isLabeled).let { frm ->
                    FragmentNavigator.replaceFragment(it, frm, R.id.contentFrame)
                }
            }
        }
    }

    /**
     * Both face sets are fetched separately with autoUpdate off; results arrive through the
     * LiveData observers set in setupListener, not through this call.
     */
    private fun subscribe(sn: String, onError: (Throwable) -> Unit = {}) {
        mViewModelFaceRec.fetchFaceRecData(
            sn,
            autoUpdate = false,
            label = true,
            onError = { onError(it) }
        )

        mViewModelFaceRec.fetchFaceRecData(
            sn,
            autoUpdate = false,
            label = false,
            onError = { onError(it) }
        )

        mViewModelFaceRec.fetchFaceAllTags()
    }

    /**
     * A nested, not inner, class holding only a weak reference. The no-argument Handler
     * constructor binds it to the creating thread's looper, the main thread here, since setupView
     * runs in onCreateView.
     */
    class FaceRecHandler(private val fragmentRef: WeakReference<FaceRecFragment>) : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SET_DATA_LABEL -> {
                    fragmentRef.get()?.setAdapterData(true)
                }

                SET_DATA_UN_LABEL -> {
                    fragmentRef.get()?.setAdapterData(false)
                }
            }
        }
    }

    companion object {
        const val TAG = "FaceRecFragment"
        /**
         * Used only as msg.what codes to tell the two debounced refills apart.
         */
        const val SET_DATA_LABEL = 2
        const val SET_DATA_UN_LABEL = 3

        /**
         * Stores the serial under "sn", the key onCreateView reads.
         */
        fun newInstance(sn: String): FaceRecFragment {
            return FaceRecFragment().withArguments {
                putString("sn", sn)
            } as FaceRecFragment
        }
    }
}
