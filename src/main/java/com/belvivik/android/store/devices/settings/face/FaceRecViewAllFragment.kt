/*
 * Shows a paged, pull-to-refresh list of face-recognition profiles for one device serial, either
 * labeled or unlabeled, backed by a view model shared with the activity. onCreateView reads the
 * arguments, builds the adapter, wires the listeners, then fetches the first page and the tag
 * list. Fetch results come back through callbacks that post adapter updates on a Handler after
 * fixed delays. An edit mode, toggled by the header action text, puts rows into selection,
 * disables refresh and shows a delete bar; a confirmed delete removes rows locally. For labeled
 * lists, a chip panel filters the loaded faces by tag, editing tagsTemp until Confirm applies it
 * to tags.
 */
package com.belvivik.android.store.devices.settings.face

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.FaceRecViewAllBinding
import com.blankj.utilcode.util.ColorUtils
import com.google.android.material.chip.Chip
import com.belvivik.android.store.ColorResIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.StyleResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.constants.AppConstants.PaginationDataType
import com.belvivik.android.store.model.bean.FaceRecInfo
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.ViewAnimationUtils
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showFullScreenImageDialog
import com.belvivik.android.store.util.withArguments
import kotlin.properties.Delegates

class FaceRecViewAllFragment : BaseFragment() {

    /**
     * Built in setupView and set to null in onDestroyView, so every use goes through a safe call.
     */
    private var adapter: FaceRecViewAllAdapter? = null
    private lateinit var mRoot: FaceRecViewAllBinding
    private var recyclerView: RecyclerView? = null

    private lateinit var sn: String
    /**
     * Runs the delayed UI updates. It is set to null in onDestroyView, so posts made after that
     * are skipped by the safe calls instead of touching a destroyed view.
     */
    private var handle: Handler? = Handler()

    /**
     * Assigned from the arguments in onCreateView; reading it before that throws
     * IllegalStateException.
     */
    private var isLabel by Delegates.notNull<Boolean>()

    private val mViewModelFaceRec: FaceRecViewModel by activityViewModels()

    /**
     * Tags checked in the open filter panel; the chip listeners change this set, and only
     * filterConfirm applies it.
     */
    private var tagsTemp = hashSetOf<String>()
    /**
     * Tags of the filter now in effect; checkChips uses it to restore the chip states when the
     * panel opens.
     */
    private var tags = hashSetOf<String>()

    companion object {
        const val TAG = "FaceRecViewAllFragment"

        // The keys "sn" and "isLabel" must match the ones read back in onCreateView.
        fun newInstance(sn: String, isLabel: Boolean) =
                FaceRecViewAllFragment().withArguments {
                    putString("sn", sn)
                    putBoolean("isLabel", isLabel)
                }
    }

    override fun initViews() {
        setTitle(getTitle())
        setActionText(getString(StringResources.button_event_edit))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The non-null assertion throws if the fragment is inflated without a parent container.
        mRoot = FaceRecViewAllBinding.inflate(inflater, container!!, false)
        // Recreates the handler when the view is built again after onDestroyView cleared it.
        if (handle == null) handle = Handler()
        // With no "sn" argument the fragment returns no view and skips setup and fetching.
        sn = arguments?.getString("sn") ?: return null
        // Bundle.getBoolean gives false for a missing key, so the elvis return only fires when
        // arguments is null.
        isLabel = arguments?.getBoolean("isLabel") ?: return null

        setupView()
        setupListener()
        subscribe(sn, isLabel)

        return mRoot.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears any pending removal ID so it is not handled again when the view is rebuilt.
        mViewModelFaceRec.setSnFilter(null)

        recyclerView = null
        adapter = null
        handle = null
    }

    private fun getTitle() = getString(if (isLabel) StringResources.face_rec_labeled else StringResources.face_rec_unlabeled)

    override fun initListeners() {
        setActionListener {
            with(mRoot.headBar.actionTitle) {
                // The action text holds the mode: any text other than the Edit label means edit
                // mode is on, so this branch leaves it.
                if (text != getString(StringResources.button_event_edit)) {
                    text = getString(StringResources.button_event_edit)
                    adapter?.setSelectMode(false)

                    mRoot.refreshLayout.isEnabled = true
                    mRoot.deleteGroup.visibility = View.GONE
                    // Clears every selection so the next edit session starts with nothing
                    // selected.
                    adapter?.data?.forEach { it.isSelectForDel = false }
                } else {
                    text = getString(StringResources.button_event_cancel)
                    adapter?.setSelectMode(true)

                    mRoot.refreshLayout.isEnabled = false
                    mRoot.deleteGroup.visibility = View.VISIBLE
                    updateDeleteBtnTV()
                }
            }
            // Both branches change every row's look, so all rows are rebound.
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * ViewAll below
     */

    private fun setupListener() {
        mViewModelFaceRec.getAllFaceTags().observe(viewLifecycleOwner, {
            setupTagFilter(it)
        })

        // A non-null value is taken as a profile ID. After 888 ms its row is removed and the value
        // is reset to null, so each ID is handled once.
        mViewModelFaceRec.getSnFilter().observe(viewLifecycleOwner, {
            if (it == null) return@observe
            handle?.postDelayed({
                completeRemove(it)
                mViewModelFaceRec.setSnFilter(null)
            }, 888)
        })


        mRoot.refreshLayout.setOnRefreshListener {
            // Refresh always asks for the first page, because loadMoreCursor returns null for
            // Refresh.
            mViewModelFaceRec.fetchFaceRecData(sn, false, isLabel, afterProfileID = loadMoreCursor(PaginationDataType.Refresh), type = PaginationDataType.Refresh,
                    onSuccess = { setAdapterData(it, PaginationDataType.Refresh, 10) },
                    onError = {
                        showErrorToast(requireContext(), it)
                        setAdapterData(null, PaginationDataType.Refresh, 10)
                    },
                    onFinally = { showRefresh(true) }
            )
        }

        mRoot.filterLayout.setOnClickListener {
            showFilterTags()
        }
        mRoot.filterReset.setOnClickListener {
            filterReset()
        }
        mRoot.filterConfirm.setOnClickListener {
            filterConfirm()
        }
        mRoot.labelFilterParent.setOnClickListener {
            showFilterTags()
        }

        mRoot.selectAll.setOnClickListener {
            actionSelectAll()
            updateDeleteBtnTV()
        }
        mRoot.deleteBtn.setOnClickListener {
            // Sends the IDs of all selected rows; the non-null assertion throws if a selected row
            // has no profileID.
            showDeleteDialog(adapter?.data?.filter { it.isSelectForDel }?.map { it.profileID!! })
        }

    }

    private fun filterReset() {
        tagsTemp.clear()
        mRoot.chipGroup.clearCheck()
    }

    private fun filterConfirm() {
        // Filters only the labeled faces held in the view model. If that list is null, the method
        // returns and the panel stays open.
        tags = tagsTemp

        val listOrig = mViewModelFaceRec.getLabeledFaces().value ?: return
        // An empty tag set shows the full list again without any filtering.
        if (tags.isEmpty()) {
            adapter?.setNewData(listOrig)
            showFilterTags()
            return
        }

        val listNew = ArrayList<FaceRecInfo>()
        listOrig.forEach {
            // Keeps a face that has at least one applied tag. For example, with tags {A}, a face
            // tagged [A, B] is kept and a face with null tags is dropped.
            if (it.tags?.any { it in tags } == true) listNew.add(it)
        }
        adapter?.setNewData(listNew)
        // Fewer than 10 matches are taken as the last page, so load-more stops.
        if (listNew.size < 10) adapter?.loadMoreEnd(true)
        showFilterTags()
    }

    private fun showFilterTags() {
        // Toggles the panel based on its current visibility. On open, it becomes visible at the
        // start of the fade; on close, it is hidden only at the end, so both fades can be seen.
        mRoot.labelFilterParent.isVisible.let { isShow ->
            if (!isShow) {
                // Syncs the chips to the applied filter before the panel is shown.
                checkChips()
                mRoot.filterBtn.setTextColor(ColorUtils.getColor(ColorResIds.colorPrimaryIcon))
                ViewAnimationUtils.animateAlpha(mRoot.labelFilterParent, fade = true, listener = object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        mRoot.labelFilterParent.visibility = View.VISIBLE
                    }
                })
                ViewAnimationUtils.animateRotation(mRoot.filterTriangle, 0f, 180f)
            } else {
                mRoot.filterBtn.setTextColor(ColorUtils.getColor(ColorResIds.colorFontNormal))
                ViewAnimationUtils.animateAlpha(mRoot.labelFilterParent, fade = false, listener = object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mRoot.labelFilterParent.visibility = View.GONE
                    }
                })
                ViewAnimationUtils.animateRotation(mRoot.filterTriangle, 180f, 0f)
            }
        }
    }

    private fun checkChips() {
        mRoot.chipGroup.let {
            for (i in 0 until it.childCount) {
                val v = mRoot.chipGroup.getChildAt(i)
                if (v is Chip) {
                    // Setting isChecked fires each chip's listener, which updates the tagsTemp set
                    // held at that moment.
                    v.isChecked = tags.contains(v.text)
                }
            }
        }
        tagsTemp = tags
    }

    /**
     * Rebuilds every chip each time the tag list changes. Earlier checks are lost until checkChips
     * restores them from tags.
     */
    private fun setupTagFilter(list: List<String>) {
        mRoot.chipGroup.let {
            it.removeAllViews()
            for (name in list) {
                (View.inflate(context, LayoutResources.view_chip, null) as Chip).apply {
                    text = name
                    setOnCheckedChangeListener { buttonView, isChecked ->
                        val tagName = buttonView.text.toString()
                        if (isChecked) {
                            tagsTemp.add(tagName)
                        } else {
                            tagsTemp.remove(tagName)
                        }
                    }
                }.let {
                    mRoot.chipGroup.addView(it)
                }
            }
        }
    }

    private fun setupView() {
        // Tag filtering is offered only for labeled faces.
        if (!isLabel) mRoot.filterLayout.visibility = View.GONE

        recyclerView = mRoot.recyclerViewAll
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = LinearLayoutManager(activity)

        adapter = FaceRecViewAllAdapter().apply {
            setOnLoadMoreListener({
                // Load-more passes the timestamp cursor from loadMoreCursor and, on error, calls
                // setAdapterData with null so the adapter reports a failed load.
                mViewModelFaceRec.fetchFaceRecData(sn, false, isLabel, afterProfileID = loadMoreCursor(PaginationDataType.LoadMore), type = PaginationDataType.LoadMore,
                        { setAdapterData(it, PaginationDataType.LoadMore, 10) },
                        {
                            showErrorToast(requireContext(), it)
                            setAdapterData(null, PaginationDataType.LoadMore, 10)
                        })
            }, recyclerView)
            openLoadAnimation()

            setOnItemClickListener { _, _, _ -> }
            // Finds the row's item, then acts on the id of the child view that was tapped.
            setOnItemChildClickListener { _, view, position ->
                (adapter?.getItem(position) as FaceRecInfo?)?.let {
                    when (view.id) {
                        ViewIds.actionDel -> {
                            attemptSelectItem(position)
                        }
                        ViewIds.historyBtn -> {
                            gotoFaceHistory(it, position)
                        }
                        ViewIds.editProfileBtn -> {
                            gotoFaceProfile(it)
                        }
                        ViewIds.deleted -> {
                            it.profileID?.let { showDeleteDialog(listOf(it)) }
                        }
                        ViewIds.avatarLayout -> {
                            // Shows the drawable already loaded in the row's avatar, so nothing is
                            // fetched again.
                            showFullScreenImageDialog(
                                    view.findViewById<ImageView>(ViewIds.avatarIV).drawable,
                                    StyleResources.AppThemeFullScreen)
                        }
                    }
                }
            }
        }
        recyclerView?.adapter = adapter
    }

    private fun actionSelectAll() {
        adapter?.data?.forEach { it.isSelectForDel = true }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Flips the row's selection, rebinds only that row with a payload naming the new state, then
     * refreshes the delete label.
     */
    private fun attemptSelectItem(position: Int) {
        adapter?.data?.get(position)?.let {
            it.isSelectForDel = !it.isSelectForDel
            adapter?.notifyItemChanged(position, "select ${it.isSelectForDel}")
        }
        updateDeleteBtnTV()
    }

    /**
     * The count is taken now and the label is set 80 ms later. With 3 rows selected the formatted
     * hint shows 3; with none it shows the plain Delete label.
     */
    private fun updateDeleteBtnTV() {
        val all = adapter?.data ?: listOf()
        val count = all.count { it.isSelectForDel }
        handle?.postDelayed({
            mRoot.deleteBtn.text = if (count > 0) String.format(getString(StringResources.events_delete_hint), count) else getString(StringResources.button_action_delete)
        }, 80)
    }

    /**
     * The tag string and isLabel go to the profile screen, which replaces this one in
     * contentFrame.
     */
    private fun gotoFaceProfile(item: FaceRecInfo) {
        FragmentNavigator.replaceFragment(parentFragmentManager, FaceRecProfileFragment.newInstance(sn, item, "FaceRecViewAllFragment", isLabel = isLabel), ViewIds.contentFrame, isHaveAnimation = false)
    }

    private fun gotoFaceHistory(item: FaceRecInfo, position: Int) {
        // Returns without navigating if the item has no profileID; a null name is passed as an
        // empty string.
        FragmentNavigator.replaceFragment(parentFragmentManager, FaceRecHistoryFragment.newInstance(sn, item.profileID ?: return, item.nameString() ?: "", "FaceRecViewAllFragment", position, item, isLabel), ViewIds.contentFrame, isHaveAnimation = false)
    }

    private fun showDeleteDialog(profileIds: List<String>?) {
        // Shows nothing for a null list; an empty list still opens the dialog.
        profileIds ?: return
        context?.let {
            DialogUtils.createDialog(it, content = getString(StringResources.dialog_face_rec_view_all_title),
                    positiveText = getString(StringResources.dialog_action_ok), negativeText = getString(StringResources.dialog_action_no),
                    onPositive = { _ ->
                        mViewModelFaceRec.removeFaceProfile(sn, isLabel, profileIds, requireContext(),
                                onSuccess = {
                                    if (profileIds.size == 1) completeRemove(profileIds.first())
                                    else completeRemoveAll(profileIds)
                                },
                                onError = { showErrorToast(requireContext(), it) })
                    }, onNegative = {}
            )
        }
    }

    /**
     * Shows the first page of the current mode and loads the tags that fill the filter chips.
     */
    private fun subscribe(sn: String, isLabel: Boolean) {
        mViewModelFaceRec.fetchFaceRecData(sn, false, isLabel, afterProfileID = loadMoreCursor(PaginationDataType.Refresh), type = PaginationDataType.Refresh,
                onSuccess = { setAdapterData(it, PaginationDataType.Refresh, 10) },
                onError = {
                    showErrorToast(requireContext(), it)
                    setAdapterData(null, PaginationDataType.Refresh, 10)
                },
                onFinally = { showRefresh(true) })
        mViewModelFaceRec.fetchFaceAllTags()
    }

    private fun loadMoreCursor(type: PaginationDataType): Long? {
        // Only load-more uses a cursor: the timestamp of the first item in the labeled or
        // unlabeled list, picked by isLabel.
        return if (type == PaginationDataType.LoadMore) {
            val list = if (isLabel) mViewModelFaceRec.getLabeledFaces().value else mViewModelFaceRec.getUnlabeledFaces().value
            // timestamps below this value are treated as missing
            list?.firstOrNull()?.timestamp?.let {
                // A timestamp of 1500000000, for example, is below the limit, so null is returned
                // and no cursor is sent.
                if (it < 1500132366L) null else it
            }
        } else {
            null
        }
    }

    /**
     * Applies a page 600 ms after the fetch, then always hides the refresh indicator.
     */
    private fun setAdapterData(list: List<FaceRecInfo>?, dataType: PaginationDataType, pageSize: Int) {
        handle?.postDelayed({
            when (dataType) {
                PaginationDataType.Refresh -> {
                    adapter?.setNewData(list)
                    // A short refresh page, such as 7 items when pageSize is 10, ends paging; an
                    // empty or null page also shows the empty view.
                    if ((list?.size ?: 0) < pageSize) adapter?.loadMoreEnd(true)
                    if (list.isNullOrEmpty()) adapter?.emptyView = recyclerEmptyView()
                }
                PaginationDataType.LoadMore -> {
                    // Profile IDs already shown; incoming items with these IDs are dropped so rows
                    // do not repeat.
                    val exceptProfileIds = adapter?.data?.map { it.profileID }
                            ?: listOf()
                    // The result is null only when the incoming list is null, which the error
                    // callback uses to mark the load as failed.
                    list?.filter { it.profileID !in exceptProfileIds }.let {
                        if (it == null) {
                            adapter?.loadMoreFail()
                        } else if (it.size < pageSize) {
                            adapter?.addData(it)
                            adapter?.loadMoreEnd()
                        } else {
                            adapter?.addData(it)
                            adapter?.loadMoreComplete()
                        }
                    }
                }
                else -> {
                }
            }
            showRefresh(false)
        }, 600)
    }

    fun recyclerEmptyView(): View {
        return View.inflate(context, LayoutResources.recycler_item_empty, null)
    }

    /**
     * Posting runs the change on the handler's thread after earlier posted work. A fetch's
     * onFinally shows the indicator, and setAdapterData hides it after its delay.
     */
    private fun showRefresh(show: Boolean) {
        handle?.post {
            mRoot.refreshLayout.isRefreshing = show
        }
    }

    /**
     * Complete
     */
    private fun completeRemoveAll(profileIds: List<String>) {
        val list = mutableListOf<FaceRecInfo>()
        adapter?.data?.filter { it.isSelectForDel }?.let { list.addAll(it) }
        adapter?.data?.removeAll(list)
        adapter?.notifyDataSetChanged()
        updateDeleteBtnTV()
    }

    private fun completeRemove(profileId: String) {
        // Removes the first row whose profileID matches by its index; with no match nothing
        // changes, and any exception is printed instead of thrown.
        adapter?.data?.let {
            try {
                it.firstOrNull { it.profileID == profileId }?.let { item ->
                    adapter?.remove(it.indexOf(item))
                }
            } catch (t: Exception) {
                println(t)
            }
        }
    }
}
