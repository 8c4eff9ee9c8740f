/*
 * Shows a refreshable list of security modes, and lets the user open, add or delete a mode. Data
 * comes from the activity-scoped SecurityModeViewModel. loadData asks it for modes, fills the
 * adapter, and updates the empty view and refresh spinner. A delete goes from a confirmation
 * dialog to the view model, then to modeChangedEvent, whose observer calls loadData again.
 * onViewCreated must build the adapter before initListener, because the listeners are attached to
 * it.
 */
package com.belvivik.android.store.appmodule.submodule.security.submodule.mode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.p_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.security.submodule.device.DeviceModeDesActivity
import com.belvivik.android.store.model.bean.SecurityModeBean
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.showHud
import databinding.FragmentSecurityModeBinding
import dialog.DialogHelper
import res.IdRes
import res.StringRes

class SecurityModeFragment : BaseFragment() {

    companion object {
        const val TAG = "SecurityModeFragment"
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so every later use goes through safe calls
     * and is skipped while no view exists.
     */
    private var binding: FragmentSecurityModeBinding? = null

    /**
     * Scoped to the host activity through activityViewModels, so it outlives this fragment's view.
     */
    private val viewModel: SecurityModeViewModel by activityViewModels()

    private var adapter: SecurityModeAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentSecurityModeBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts empty; loadData fills it through setNewData.
        this.adapter = SecurityModeAdapter(ArrayList())
        this.binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        this.binding?.recyclerView?.adapter = adapter
        initListener()
        initDataObserve()
        loadData()
    }

    private fun initListener() {
        binding?.refreshLayout?.setOnRefreshListener {
            loadData()
        }
        this.adapter?.setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    IdRes.deviceLayout -> {
                        // If the item is null, its kind is null, so the else branch opens the
                        // editor with null, the same as adding a new mode.
                        val item = this.adapter?.getItem(position) as SecurityModeBean?
                        // Kinds 1 and 2 open the device description, any other kind opens the editor
                        when (item?.kind) {
                            1,2 -> {
                                // In this branch the item already matched kind 1 or 2, so it was
                                // non-null when read.
                                DeviceModeDesActivity.launch(context,(this.adapter?.getItem(position) as SecurityModeBean?)!!)
                            }
                            else -> {
                                AddAndEditModeActivity.start(context,item)
                            }
                        }
                    }
                    IdRes.deleteBtn -> showDeleteDialog(position)
                    else -> {}
                }
            }
        binding?.addButton?.setOnClickListener {
            toAddMode()
        }
    }
    fun toAddMode(){
        // Passing null starts the editor without an existing mode.
        AddAndEditModeActivity.start(context,null)
    }

    private fun loadData() {
        // Both callbacks turn the spinner off, so it stops on failure as well as on success.
        binding?.refreshLayout?.isRefreshing = true
        this.viewModel.loadModes({ beans ->
            this.adapter?.setNewData(beans)
            // An empty result shows the empty view instead of a blank list.
            if (beans.isEmpty()) {
                binding?.emptyView?.visibility = View.VISIBLE
            } else {
                binding?.emptyView?.visibility = View.GONE
            }
            binding?.refreshLayout?.isRefreshing = false
        }, { throwable ->
            p_2.j(throwable)
            showHud(context, throwable)
            binding?.refreshLayout?.isRefreshing = false
        })
    }

    private fun showDeleteDialog(position: Int) {
        // Deletion runs only from the ok action; cancel does nothing.
        DialogHelper.showDialog(requireContext(),
            contentStr = getString(StringRes.edit_mode_tips1),
            okStr = getString(StringRes.dialog_action_yes),
            cancelStr = getString(StringRes.dialog_action_cancel),
            okAction = {
                toDeleteMode(position)
            },
            cancelAction = { })
    }

    private fun toDeleteMode(position: Int) {
        // The item is read by position when the dialog is confirmed, not when the delete button
        // was clicked.
        val bean = adapter?.getItem(position) as SecurityModeBean?
        // Only modes of kind 3 can be deleted
        if (bean?.kind != 3){
            return
        }
        // A bean without a uuid returns before showLoading, so no hideLoading is needed.
        val uuid = bean?.uuid?:return
        showLoading()
        viewModel.deleteMode(
            uuid,
            {
                hideLoading()
                // On success the adapter is not changed here; the observer in initDataObserve
                // reloads the list.
                DeviceBoundStore.modeChangedEvent().n(Unit)
            },
            { throwable->
                hideLoading()
                showHud(context,throwable)
            }
        )
    }

    private fun initDataObserve(){
        // Bound to viewLifecycleOwner, so it stops observing when the view is destroyed and
        // binding is cleared.
        DeviceBoundStore.modeChangedEvent().observe(viewLifecycleOwner){
            loadData()
        }
    }
}
