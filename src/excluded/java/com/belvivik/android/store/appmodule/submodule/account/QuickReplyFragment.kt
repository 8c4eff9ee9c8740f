/*
 * Shows the user's quick replies in a swipe-to-refresh list, plays a reply's recorded audio when
 * its row is tapped, and offers navigation to the add screen and deletion after confirmation. The
 * list content comes only from the quickReplies LiveData in DeviceBoundStore, which the presenter
 * fills on fetch and rewrites after a delete, so the fragment never edits the adapter data
 * directly. onCreateView must bind the views and build the adapter before the listeners and
 * presenter.start() run, because the presenter immediately calls showRefresh. One MediaPlayer and
 * an isPlaying flag make row taps toggle playback, and onDestroyView releases both.
 */
package com.belvivik.android.store.appmodule.submodule.account

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belvivik.android.store.base.BaseMVPFragment
import com.belvivik.android.store.model.bean.QuickReply
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.wuuklib.util.UtilFile
import com.belvivik.android.store.appmodule.submodule.account.FragmentQuickReplyBinding
import dialog.AppLogger
import dialog.DialogHelper
import dialog.FragmentNavigator
import res.DrawableRes
import res.IdRes
import res.StringRes
import java.io.File

class QuickReplyFragment : BaseMVPFragment<QuickReplyPresenterApi>(), QuickReplyView {

    companion object {
        const val TAG = "QuickReplyFragment"

        fun newInstance() = QuickReplyFragment()
    }

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private var _binding: FragmentQuickReplyBinding? = null
    /**
     * Non-null view binding, valid only between onCreateView and onDestroyView; reading it outside
     * that window throws because _binding is null.
     */
    private val binding get() = _binding!!

    private lateinit var quickReplyAdapter: QuickReplyAdapter

    // Play sound
    private var player: MediaPlayer? = null
    /**
     * Every startPlaying call sets this to true, even when no file was found or playback threw,
     * and only stopPlaying clears it; while it is true, the next row tap releases the player
     * instead of starting another clip.
     */
    private var isPlaying = false

    // Recorded reply file, or null if it does not exist
    private fun getRecordFilePath(uuid: String): File? {
        val rootPath = UtilFile.getTypeDirPath(type = "reply")
        // For uuid "abc" this is "<reply dir>/abc.wav", so a reply's id maps to exactly one
        // recording path.
        val path = "$rootPath/$uuid.wav"
        val file = File(path)
        return if (file.exists()) file else null
    }

    /**
     * Go to add quick reply
     */
    private fun gotoAddQuickReply() {
        // fragmentManager is null when the fragment is not attached, and then the tap does
        // nothing; otherwise the add screen replaces this one in contentFrame.
        fragmentManager?.let {
            FragmentNavigator.replace(
                it,
                AddReplyFragment.newInstance(), IdRes.contentFrame
            )
        }
    }

    /**
     * Creates the adapter that updateData and showEmptyView use later, so it must run before
     * setupListener registers the LiveData observer.
     */
    private fun initRecyclerView() {
        recyclerView = binding.recyclerView
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        quickReplyAdapter = QuickReplyAdapter()
        // Click event
        quickReplyAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == IdRes.addQuickReplyBtn) {
                // Row buttons are routed by view id: the add button opens the add screen, and the
                // remove button asks for confirmation with that row's id.
                gotoAddQuickReply()
            } else if (view.id == IdRes.removeBtn) {
                // The cast expects every adapter item to be a QuickReply.
                val message = adapter.getItem(position) as QuickReply
                showRemoveDialog(message.id)
            }
        }
        // Click event
        quickReplyAdapter.setOnItemClickListener { adapter, view, position ->
            val item = quickReplyAdapter.getItem(position)
            AppLogger.log(TAG,"-----initRecyclerView position $position item ${item?.id}")
            // Rows with a null item or id are ignored; otherwise the tap toggles playback of that
            // reply's recording.
            item?.id?.let {
                startPlaying(it)
            }
        }
        recyclerView.adapter = quickReplyAdapter
    }

    private fun showEmptyView() {
        // Builds the empty state each time the list becomes empty: a tip, an image and a visible
        // action button that also opens the add screen, replacing the addBtn that updateData
        // hides.
        val emptyView = recyclerEmptyView()
        val tvEmptyTip = emptyView.findViewById<TextView>(IdRes.tvEmpty)
        val ivEmpty = emptyView.findViewById<ImageView>(IdRes.ivEmpty)
        val btnAction = emptyView.findViewById<Button>(IdRes.actionBtn)
        btnAction.visibility = View.VISIBLE
        btnAction.text = getString(StringRes.quick_reply_add_message)
        btnAction.setOnClickListener {
            gotoAddQuickReply()
        }
        tvEmptyTip.text = getString(StringRes.quick_reply_tips1)
        ivEmpty.setImageResource(DrawableRes.svg_ic_empty_data)
        quickReplyAdapter.setEmptyView(emptyView)
    }

    override fun getLifecycles(): Lifecycle = lifecycle

    override fun initViews() {
        val title = getString(StringRes.quick_reply_title)
        setTitle(title)
    }

    /**
     * The presenter calls this at the start and end of each fetch, so setupView must already have
     * assigned refreshLayout.
     */
    override fun showRefresh(refreshing: Boolean) {
        refreshLayout.isRefreshing = refreshing
    }

    private fun showRemoveDialog(uuid: String) {
        // Skipped when the fragment has no context; the confirm action forwards the id to the
        // presenter, and cancel does nothing.
        context?.let { ctx ->
            DialogHelper.showDialog(
                ctx,
                title = getString(StringRes.dialog_face_rec_history_title),
                message = getString(StringRes.dialog_quick_reply_remove_message),
                positiveText = getString(StringRes.dialog_action_yes),
                negativeText = getString(StringRes.dialog_action_cancel),
                positiveAction = {
                    removeQuickReply(uuid)
                },
                negativeAction = { }
            )
        }

    }

    private fun startPlaying(uuid: String) {
        // A tap while isPlaying is true only stops playback, so tapping a second row stops the
        // first clip, and a further tap is needed to play the second.
        if (isPlaying) {
            stopPlaying()
            return
        }
        // A missing file leaves the player idle, and any exception from setDataSource, prepare or
        // start is swallowed; in both cases the instance is still stored so that stopPlaying can
        // release it.
        player = MediaPlayer().apply {
            try {
                val file = getRecordFilePath(uuid)
                if (null != file) {
                    AppLogger.log(TAG,"-----startPlaying fileName ${file.path}")
                    setDataSource(file.path)
                    prepare()
                    start()
                }
            } catch (e: Exception) {
                // Playback errors are ignored
            }
        }
        isPlaying = true
    }

    private fun stopPlaying() {
        // Releasing frees the native player; nulling it and clearing the flag let the next tap
        // create a fresh one.
        player?.release()
        player = null
        isPlaying = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The order matters: binding first, then views and adapter, then listeners that use them,
        // then presenter.start(), whose fetch immediately calls showRefresh on refreshLayout.
        _binding = FragmentQuickReplyBinding.inflate(inflater, container, false)
        setupView()
        setupListener()
        presenter.start()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops audio so playback does not outlive the view, before the binding is dropped.
        stopPlaying()
        _binding = null
    }

    override fun setupListener() {
        // Pull-to-refresh fetches with forceRefresh set to false.
        refreshLayout.setOnRefreshListener {
            presenter.fetchQuickReplies(false)
        }

        // This is the only path by which data reaches the adapter; observing with
        // viewLifecycleOwner stops updates once the view is destroyed, and the next onCreateView
        // registers the observer again.
        DeviceBoundStore.Instance.quickReplies.observe(viewLifecycleOwner) {
            AppLogger.log(TAG, "-------setupListener ${it.size}")
            updateData(it)
        }

        binding.addBtn.setOnClickListener {
            gotoAddQuickReply()
        }
    }

    override fun setupView() {
        refreshLayout = binding.swipeLayout
        initRecyclerView()
    }

    fun updateData(dataList: List<QuickReply>) {
        AppLogger.log(TAG, "-----update $dataList")
        // setNewData replaces the whole list rather than merging into it.
        quickReplyAdapter.setNewData(dataList)
        // An empty list gets its own add button in the empty view, so the floating addBtn is
        // hidden to avoid showing two.
        if (dataList.isEmpty()) {
            showEmptyView()
            binding.addBtn.visibility = View.GONE
        } else {
            binding.addBtn.visibility = View.VISIBLE
        }
    }

    override fun initPresenter(): QuickReplyPresenterApi {
        // The presenter keeps this fragment as its view for refresh, loading and error callbacks.
        return QuickReplyPresenter(this)
    }

    private fun removeQuickReply(uuid: String) {
        presenter.removeQuickReply(uuid)
    }
}
