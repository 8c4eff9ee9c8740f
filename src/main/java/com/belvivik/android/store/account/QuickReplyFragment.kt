/*
 * Shows the stored quick replies in a pull-to-refresh list and lets the user play, remove or add
 * them. The rows come only from the shared quick-reply LiveData in StoreViewModelHolder, whose
 * observer passes each list to updateData; the view model is only asked to refresh or remove.
 * onCreateView must run first, because it inflates the binding and sets refreshLayout through
 * setupView before refreshList or initListeners read them. Tapping a row toggles playback of a
 * cached recording, and onDestroyView releases the player along with the binding.
 */
package com.belvivik.android.store.account

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.binding.QuickReplyBinding
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.QuickReply
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.UtilFile
import com.belvivik.android.store.util.setNavigationBarTitle
import java.io.File

class QuickReplyFragment : BaseFragment() {
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var quickReplyAdapter: QuickReplyAdapter

    /**
     * Scoped to the host activity through activityViewModels, so other fragments of the same
     * activity get the same instance.
     */
    private val quickReplyViewModel: QuickReplyViewModel by activityViewModels()

    // MARK: - Init

    override fun initViews() {
        setNavigationBarTitle(getString(StringResources.quick_reply_title))
    }

    /**
     * Called from onCreateView once the binding exists. refreshLayout is lateinit and is read
     * later by initListeners, so skipping this would throw on first access.
     */
    private fun setupView() {
        refreshLayout = binding.swipeLayout
        initRecyclerView()
    }

    private fun initRecyclerView() {
        recyclerView = binding.recyclerView
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // A click on a row's remove button opens the confirmation dialog for that row's id. Clicks
        // elsewhere on the row go to the item listener below.
        quickReplyAdapter = QuickReplyAdapter().apply {
            // 设置子项点击监听器
            setOnItemChildClickListener { _, view, position ->
                if (view.id == ViewIds.removeBtn) {
                    val item = getItem(position) as QuickReply
                    showRemoveDialog(item.id)
                }
            }
        }

        // Because of the nullable cast and the safe calls, a position with no item, or an item
        // without an id, does nothing.
        quickReplyAdapter.setOnItemClickListener { _, _, position ->
            val item = quickReplyAdapter.getItem(position) as QuickReply?
            item?.id?.let {
                startPlaying(it)
            }
        }

        recyclerView.adapter = quickReplyAdapter
    }

    /**
     * Builds a new empty view on every call, with an action button that opens the add screen, and
     * installs it on the adapter.
     */
    private fun showEmptyView() {
        val rootView: View = recyclerEmptyView()
        val tvEmpty = rootView.findViewById<TextView>(ViewIds.tvEmpty)
        val ivEmpty = rootView.findViewById<ImageView>(ViewIds.ivEmpty)
        val actionBtn = rootView.findViewById<Button>(ViewIds.actionBtn)
        actionBtn.apply {
            visibility = View.VISIBLE
            text = getString(StringResources.quick_reply_add_message)
            setOnClickListener { gotoAddQuickReply() }
        }

        tvEmpty.apply {
            text = getString(StringResources.quick_reply_tips1)
        }
        ivEmpty.apply {
            setImageResource(com.belvivik.android.store.DrawableIds.svg_ic_empty_data)
        }

        quickReplyAdapter.setEmptyView(rootView)
    }

    /**
     * Removal happens only on the positive answer, and cancel does nothing. When no context is
     * attached, no dialog appears.
     */
    private fun showRemoveDialog(id: String) {
        context?.let { context ->
            DialogUtils.createDialog(context,
                getString(StringResources.dialog_face_rec_history_title),
                getString(StringResources.dialog_quick_reply_remove_message),
                positiveText = getString(StringResources.dialog_action_yes),
                negativeText = getString(StringResources.dialog_action_cancel),
                positiveAction = { removeQuickReply(id) },
                negativeAction = { },
            )
        }
    }

    // MARK: Private Method
    private var player: MediaPlayer? = null
    /**
     * Toggle flag. It stays true from the first tap on any row until stopPlaying runs, no matter
     * which row is tapped next.
     */
    private var isPlaying = false

    /**
     * A tap while isPlaying is true only stops and releases the player; it does not start the
     * tapped recording. isPlaying is set to true even when the file is missing or prepare throws,
     * so the next tap only stops.
     */
    private fun startPlaying(id: String) {
        if (isPlaying) {
            stopPlaying()
        } else {
            player = MediaPlayer().apply {
                try {
                    val file = getRecordFilePath(id)
                    if (file != null) {
                        setDataSource(file.path)
                        prepare()
                        start()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            isPlaying = true
        }
    }

    private fun stopPlaying() {
        player?.release()
        player = null
        isPlaying = false
    }

    /**
     * For id "42" this looks up "<reply cache dir>/42.wav" and returns null when that file does
     * not exist.
     */
    private fun getRecordFilePath(id: String): File? {
        val cacheDir = UtilFile.getCacheSubdir(dirName = "reply")
        val filePath = "$cacheDir/$id.wav"
        val file = File(filePath)
        if (file.exists()) {
            return file
        } else {
            return null
        }
    }

    private fun gotoAddQuickReply() {
        // fragmentManager is null when the fragment is detached, and then nothing is opened.
        fragmentManager?.let {
            FragmentNavigator.addFragmentWithAnimation(it, AddReplyFragment.create(), ViewIds.contentFrame)
        }
    }

    private fun recyclerEmptyView(): View {
        return View.inflate(context, LayoutResources.recycler_item_empty, null)
    }

    /**
     * The empty view is set only when the new list is empty. A non-empty list just replaces the
     * adapter data.
     */
    private fun updateData(list: List<QuickReply>) {
        quickReplyAdapter.setNewData(list)
        if (list.isEmpty()) showEmptyView()
    }

    private fun removeQuickReply(id: String) {
        quickReplyViewModel.removeQuickReply(requireContext(), id)
    }

    // MARK: - Initialization
    companion object {
        const val TAG: String = "QuickReplyFragment"
        fun create(): QuickReplyFragment {
            return QuickReplyFragment()
        }
    }

    // MARK: - Override Method
    private var _binding: QuickReplyBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Outside that window it throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = QuickReplyBinding.inflate(inflater, container, false)
        setupView()
        // Starts loading as soon as the view is built. The call's result is not used here; the
        // rows shown come only from the observer in initListeners through updateData.
        quickReplyViewModel.refreshList(refreshLayout, lifecycle)
        return binding.root
    }

    override fun initListeners() {
        super.initListeners()
        refreshLayout.setOnRefreshListener {
            quickReplyViewModel.refreshList(refreshLayout, lifecycle, false)
        }

        StoreViewModelHolder.getQuickReplies().apply {
            observe(viewLifecycleOwner) {
                // The double bang throws if the LiveData ever holds null.
                updateData(it!!)
            }
        }
        binding.navigationBar.btnRight.apply {
            setImageResource(DrawableIds.ic_add_mode)
            setOnClickListener {
                gotoAddQuickReply()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases any active player before the binding is cleared, so playback stops together
        // with the view.
        stopPlaying()
        _binding = null
    }
}
