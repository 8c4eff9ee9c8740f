/*
 * Lists the labeled face profiles plus two action rows so a detected face can be assigned to a
 * profile, sent to profile creation, or deleted. onCreateView reads the arguments, builds the list
 * from the activity-scoped FaceRecViewModel and then starts the presenter. Selection state lives
 * in each item's check flag, and only one item is kept checked. The confirm button passes the
 * checked profile's ID to the presenter, and completeActionFace then updates the shared view model
 * and pops the back stack.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.base.BaseMVPFragment
import com.belvivik.android.store.model.bean.FaceImageInfo
import com.belvivik.android.store.model.bean.FaceRecInfo
import databinding.FaceRecReportBinding
import kotlin.properties.Delegates
import res.R
import util.DialogHelper
import util.FragmentNavigator
import util.FragmentUtils

class FaceRecReportFragment : BaseMVPFragment<FaceRecReportContract>(), FaceRecReportView {
    companion object {
        const val TAG = "FaceRecReportFragment"

        /**
         * The argument keys written here must match the ones read in onCreateView and
         * initPresenter.
         */
        fun newInstance(sn: String, face: FaceImageInfo, fromFragment: String, isLabel: Boolean) = FragmentUtils.withArguments(FaceRecReportFragment()) {
            it.putString("sn", sn)
            it.putString("fromFragment", fromFragment)
            it.putParcelable("faceImageInfo", face)
            it.putBoolean("isLabel", isLabel)
        }
    }

    private var binding: FaceRecReportBinding? = null

    private var dialog: MaterialDialog? = null

    private val mViewModelFaceRec by activityViewModels<FaceRecViewModel>()

    private lateinit var sn: String
    private lateinit var fromFragment: String
    private lateinit var face: FaceImageInfo
    private lateinit var adapter: FaceRecReportAdapter

    /**
     * Delegates.notNull makes any read before onCreateView assigns it throw.
     */
    private var isLabel: Boolean by Delegates.notNull()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FaceRecReportBinding.inflate(inflater, container, false)

        sn = arguments?.getString("sn") ?: return null
        fromFragment = arguments?.getString("fromFragment") ?: return null
        face = arguments?.getParcelable<FaceImageInfo>("faceImageInfo") ?: return null
        isLabel = arguments?.getBoolean("isLabel") ?: return null

        setupView()
        setupListener()

        // The presenter starts only after the adapter and listeners exist.
        presenter.start()

        return binding!!.root
    }

    override fun setupView() {
        binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = FaceRecReportAdapter()
        adapter.setOnItemClickListener { _, _, position ->
            checkPosition(position)
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.getItem(position) ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.avatarLayout -> {
                    // This shows the avatar's current drawable full screen rather than reloading
                    // the image.
                    FragmentUtils.showImageFullScreen(this, (view.findViewById<ImageView>(R.id.avatarIV)).drawable, R.style.AppThemeFullScreen)
                }
            }
        }
        binding?.recyclerView?.adapter = adapter
        // The labeled faces are read once, from the view model's current value at setup.
        adapter.setNewData(getDataList())
    }

    override fun setupListener() {
        binding?.btnConfirm?.setOnClickListener {
            // If nothing is checked, null is sent. The two action rows are never checked, because
            // taps on them are routed away in checkPosition.
            presenter.updateFace(adapter.data.firstOrNull { it.check }?.profileID)
        }
    }

    private fun attemptRemove() {
        if (dialog?.isShowing == true) {
            return
        }

        val context = context ?: return
        dialog = DialogHelper.showDialog(
                context,
                title = getString(R.string.dialog_face_rec_history_title),
                message = getString(R.string.dialog_face_rec_report_message),
                positiveText = getString(R.string.dialog_action_ok),
                negativeText = getString(R.string.dialog_action_cancel),
                onPositive = { _ ->
                    presenter.deleteFaceImage(face.faceID)
                },
                onNegative = { _ -> }
        )
    }

    // The last two rows are the "Add Profile" and "Delete face" actions
    private fun checkPosition(position: Int) {
        // The action rows are found by their offset from the end. For example, with 3 profiles the
        // size is 5, so position 3 adds a profile, 4 deletes, and 0–2 select.
        when (position) {
            adapter.data.size - 2 -> goAddProfile()
            adapter.data.size - 1 -> attemptRemove()
            else -> {
                // Tapping the already-checked row returns early, so nothing is rebound.
                adapter.data.filter { it.check }.forEach {
                    if (adapter.data.indexOf(it) == position) return
                }
                // Unchecking the others first keeps a single selection. The "check" payload lets
                // the adapter do a partial rebind.
                adapter.data.filter { it.check }.forEach {
                    it.check = false
                    adapter.notifyItemChanged(adapter.data.indexOf(it), "check")
                }
                adapter.data[position].check = true

                adapter.notifyItemChanged(position, "check")
            }
        }
    }

    private fun getDataList(): MutableList<FaceRecInfo> {
        val result = mutableListOf<FaceRecInfo>()

        // Faces with a null or empty name are dropped. filter builds a new list of the same
        // objects, so the check flags set below change the view model's items too.
        val dataList = mViewModelFaceRec.getLabeledFaces().value?.filter {
            !it.name.isNullOrEmpty()
        }

        dataList?.forEach {
            // The face's current profile starts out preselected.
            it.check = it.profileID == face.profileID
        }

        if (!dataList.isNullOrEmpty()) {
            result.addAll(dataList)
        }

        // These rows must stay last, in this order, because checkPosition depends on positions
        // size-2 and size-1.
        result.add(FaceRecInfo("Add Profile", 0, listOf("") , false,null,""))
        result.add(FaceRecInfo("Delete face", 0, listOf("") , false,null,""))

        return result
    }

    private fun goAddProfile() {
        val fragmentManager = fragmentManager ?: return
        FragmentNavigator.addFragment(
                fragmentManager = fragmentManager,
                fragment = FaceRecProfileFragment.newInstance(sn, null, fromFragment, face.faceID, isLabel),
                containerId = R.id.contentFrame
        )
    }

    /**
     * In label mode, the face ID is posted as the selected sn and only this fragment is popped.
     * Otherwise the profile ID is posted, the back stack is unwound, and the face list is
     * reloaded.
     */
    override fun completeActionFace(isSuccess: Boolean) {
        if (isLabel) {
            binding?.root?.post {
                mViewModelFaceRec.setSelectedSn(face.faceID)
            }
            FragmentUtils.popFragment(this)
        } else {
            binding?.root?.post {
                mViewModelFaceRec.setSelectedFaceId(face.profileID)
            }
            val fragmentManager = fragmentManager ?: return
            if (fromFragment == "FaceRecFragment") {
                // Flag 1 is POP_BACK_STACK_INCLUSIVE, so the first entry is also popped.
                // getBackStackEntryAt(0) throws if the back stack is empty.
                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).name, 1)
            } else {
                // Flag 0 pops down to the fromFragment entry and keeps that entry.
                fragmentManager.popBackStack(fromFragment, 0)
            }
            mViewModelFaceRec.loadFaceRec(sn, false, isLabel)
        }
    }

    fun finishDown() {
        // After 500 ms, this pops back to FaceRecViewAllFragment if it is found by tag. Otherwise
        // it pops two entries.
        binding?.root?.postDelayed({
            val fragmentManager = fragmentManager ?: return@postDelayed
            if (fragmentManager.findFragmentByTag(FaceRecViewAllFragment::class.java.simpleName) != null) {
                fragmentManager.popBackStack("FaceRecViewAllFragment", 0)
            } else {
                fragmentManager.popBackStack()
                fragmentManager.popBackStack()
            }
        }, 500)
    }

    override fun initViews() {
        setTitle(getString(R.string.wrong))
    }

    override fun initPresenter(): FaceRecReportContract? {
        // A missing sn becomes an empty string, while a missing faceImageInfo throws here.
        return FaceRecReportPresenter(this, arguments?.getString("sn") ?: "", arguments?.getParcelable<FaceImageInfo>("faceImageInfo")!!)
    }

    override val faceRecViewModel: FaceRecViewModel
        get() = mViewModelFaceRec
}
