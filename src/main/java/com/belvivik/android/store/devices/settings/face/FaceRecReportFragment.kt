/*
 * Shows one detected face next to the activity's list of named profiles, so the user can link the
 * face to a profile, start creating a new profile, or delete the face. onCreateView reads the
 * arguments written by newInstance. setupView then builds the list with two action rows at the
 * end, and checkPosition keeps one row checked. Saving goes through linkFaceToProfile and deleting
 * goes through the shared view model. Both paths finish in completeActionFace, which sets a filter
 * on the view model and pops the back stack according to isLabel and fromFragment.
 */
package com.belvivik.android.store.devices.settings.face

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.FaceRecReportBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.StyleResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.FaceImageInfo
import com.belvivik.android.store.model.bean.FaceRecInfo
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.FaceProfileApi
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showFullScreenImageDialog
import com.belvivik.android.store.util.withArguments
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.properties.Delegates

class FaceRecReportFragment: BaseFragment() {

    companion object {
        const val TAG = "FaceRecReportFragment"

        /**
         * The bundle keys written here must match the ones onCreateView reads back.
         */
        fun newInstance(sn: String, face: FaceImageInfo, fromFragment: String, isLabel: Boolean) = FaceRecReportFragment().withArguments {
            putString("sn", sn)
            putString("fromFragment", fromFragment)
            putParcelable("faceImageInfo", face)
            putBoolean("isLabel", isLabel)
        }
    }

    /**
     * The view model is scoped to the activity, so the filters set in completeActionFace stay
     * visible to the fragments that come back on screen after the pop.
     */
    private val mViewModelFaceRec : FaceRecViewModel by activityViewModels()

    private var binding: FaceRecReportBinding? = null
    private lateinit var sn: String
    private lateinit var fromFragment: String
    private lateinit var face: FaceImageInfo
    /**
     * Reading this before onCreateView assigns it throws, because Delegates.notNull has no default
     * value.
     */
    private var isLabel by Delegates.notNull<Boolean>()
    private lateinit var adapter: FaceRecReportAdapter
    private var dialog: MaterialDialog? = null

    override val defaultViewModelCreationExtras: CreationExtras
        get() = super.defaultViewModelCreationExtras

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FaceRecReportBinding.inflate(inflater, container, false)

        // If an argument is missing, the method returns null before setupView and setupListener
        // run, so no list and no save listener are set up.
        sn = arguments?.getString("sn")?: return null
        fromFragment = arguments?.getString("fromFragment")?: return null
        face = arguments?.getParcelable("faceImageInfo")?: return null
        // Bundle.getBoolean returns false for a missing key, so this elvis only applies when
        // arguments itself is null.
        isLabel = arguments?.getBoolean("isLabel") ?: return null

        setupView()
        setupListener()

        return binding!!.root
    }

    override fun initViews() {
        setTitle(getString(StringResources.wrong))
    }

    private fun attemptRemove() {
        // Returning early keeps repeated taps on the delete row from stacking confirmation
        // dialogs.
        if (dialog?.isShowing == true) return
        context?.let {
            dialog = DialogUtils.createDialog(
                it,
                getString(StringResources.dialog_face_rec_history_title),
                getString(StringResources.dialog_face_rec_report_message),
                positiveText = getString(StringResources.dialog_action_ok),
                negativeText = getString(StringResources.dialog_action_cancel),
                positiveAction = {
                    deleteFaceImage(face.faceID)
                },
                negativeAction = {}
            )
        }
    }

    private fun setupView() {
        binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = FaceRecReportAdapter()
        adapter.setOnItemClickListener { adp, view, position ->
            checkPosition(position)
        }
        adapter.setOnItemChildClickListener { adp, view, position ->
            adapter.getItem(position)?: return@setOnItemChildClickListener
            if (view.id == ViewIds.avatarLayout) {
                showFullScreenImageDialog(view.findViewById<ImageView>(ViewIds.avatarIV).drawable, StyleResources.AppThemeFullScreen)
            }
        }
        binding?.recyclerView?.adapter = adapter
        // The list is a snapshot of the view model's labeled faces at this moment, and later
        // changes to that data don't reach this adapter.
        adapter.setNewData(getDataList())

    }

    private fun deleteFaceImage(faceId: String) {

        mViewModelFaceRec.deleteFaceImage(sn, faceId, {},
            context = requireContext(),
            onSuccess = {
                completeActionFace()
               ToastUtils.showShort("Remove Success")
            },
            onError = {
                showErrorToast(requireContext(), it)
            }
        )
    }

    private fun goAddProfile() {
        val fm: FragmentManager = fragmentManager ?: return
        FragmentNavigator.replaceFragment(fm,
            FaceRecProfileFragment.newInstance(sn, null, fromFragment, face.faceID, isLabel),
            containerId = ViewIds.contentFrame)
    }

    /**
     * When isLabel is true, the face filter is set and only this fragment is popped. Otherwise the
     * profile filter is set, the stack is popped back to the caller and face data is fetched
     * again. Posting the filter update runs it on a later main-loop pass, after the pop has been
     * requested.
     */
    private fun completeActionFace(refresh: Boolean = false) {
        if (isLabel) {
            binding?.root?.post{
                mViewModelFaceRec.setFaceIdFilter(face.faceID)
            }
            popBackStackIfAdded()
        } else {
            binding?.root?.post {
                mViewModelFaceRec.setSnFilter(face.profileID)
            }
            val fm = fragmentManager ?: return

            // For "FaceRecFragment", the pop goes up to and including the first back stack entry.
            // Any other caller is popped to its own named entry, and flag 0 leaves that entry on
            // top.
            if (fromFragment == "FaceRecFragment") fm.popBackStack(fm.getBackStackEntryAt(0).name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            else fm.popBackStack(fromFragment, 0)

            mViewModelFaceRec.fetchFaceRecData(sn, false, isLabel)

        }
    }

    private fun getDataList(): List<FaceRecInfo> {
        val list = arrayListOf<FaceRecInfo>()
        // Only labeled faces with a non-empty name are kept. A row whose profileID matches this
        // face's profileID starts out checked, so the current profile is preselected.
        var dataList = mViewModelFaceRec.getLabeledFaces().value?.filter { !it.name.isNullOrEmpty() }

        dataList?.forEach {
            it.check = (it.profileID == face.profileID)
        }

        if (!dataList.isNullOrEmpty()) list.addAll(dataList)
        // The two action rows must stay last, because checkPosition finds them by position. For
        // example, with three profiles the size is 5, index 3 opens Add Profile and index 4
        // deletes the face.
        list.add(FaceRecInfo("Add Profile",0, arrayListOf(""),false, null, ""))
        list.add(FaceRecInfo("Delete face", 0, arrayListOf(""), false, null, ""))
        return list
    }

    private fun checkPosition(position: Int) {

        if (position == adapter.data.size - 2) {
            goAddProfile()
            return
        }
        if (position == adapter.data.size - 1) {
            attemptRemove()
            return
        }

        // A tap on a row that is already checked changes nothing. Otherwise every checked row is
        // cleared with the "check" payload, and then the tapped row is checked.
        var dataChecks = adapter.data.filter { it.check }

        dataChecks.forEach {
            if (it.let { it1 -> adapter.data.indexOf(it1) } == position) return
        }

        dataChecks.forEach {
            it.check = false
            adapter.notifyItemChanged(it.let { it1 -> adapter.data.indexOf(it1) }, "check")
        }
        adapter.data[position].check = true

        adapter.notifyItemChanged(position, "check")

    }

    private fun setupListener() {

        binding?.saveNameBtn?.setOnClickListener{
            // This takes the first checked row. If no row is checked or its profileID is null,
            // updateFaceToProfile returns without making a request.
            val dataChecks = adapter.data.firstOrNull { it.check }
            updateFaceToProfile(dataChecks?.profileID)
        }

    }

    private fun updateFaceToProfile(profileId: String?) {

        profileId?: return
        val context = requireContext()
        // The first subscribeOn puts the request on the io scheduler, and results are delivered on
        // the main thread. A loading HUD is shown and checkError runs before subscribe. On success
        // a toast is shown and completeActionFace runs. The subscription is added to mDisposables.
        FaceProfileApi.linkFaceToProfile(sn, face.faceID, profileId)
            .subscribeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(context)
            .checkError()
            .subscribe({ _ ->
                ToastUtils.showShort("update Success")
                completeActionFace(true)

            },{ e ->
                showErrorToast(requireContext(), e)
            }).addToComposite(mDisposables)

    }

    private fun finishDown() {
        // After 500 ms, this pops back to the FaceRecViewAllFragment entry if a fragment with that
        // tag exists, and otherwise pops two entries immediately.
        binding?.root?.postDelayed({
            val fm: FragmentManager = fragmentManager ?: return@postDelayed

            if (fm.findFragmentByTag(FaceRecViewAllFragment::class.java.simpleName) != null) {
                fm.popBackStack("FaceRecViewAllFragment", 0)
            } else {
                fm.popBackStackImmediate()
                fm.popBackStackImmediate()
            }
        }, 500)
    }
}
