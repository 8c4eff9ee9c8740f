/*
 * Shows the user's security modes in a list and lets the user open, add or delete them. The list
 * comes from the activity-scoped ModeListViewModel in loadData, which runs on first view creation,
 * on pull-to-refresh and whenever StoreViewModelHolder.securityModesChanged emits. A delete
 * confirmed in the dialog calls the view model and then emits that signal, so the list is reloaded
 * by the observer rather than edited in place. toEdit switches an editing state that stops item
 * taps from opening screens and turns off pull-to-refresh.
 */
package com.belvivik.android.store.security.mode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.SecurityModeBinding
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.SecurityMode
import com.belvivik.android.store.security.device.DeviceModeDesActivity
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.showErrorToast

class SecurityModeFragment : BaseFragment() {
    /**
     * activityViewModels gives the host activity's instance, so this fragment shares it with
     * anything else in that activity.
     */
    private val viewModel: ModeListViewModel by activityViewModels()

    /**
     * Changed only through toEdit; while true, taps on a row's device layout are ignored.
     */
    private var isEditing = false

    private var adapter: SecurityModeAdapter? = null

    /**
     * Null from onDestroyView until the next onCreateView, so every use goes through safe calls
     * and late loadData callbacks do nothing then.
     */
    private var binding: SecurityModeBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val binding = SecurityModeBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts empty; loadData fills it with setNewData.
        adapter = SecurityModeAdapter(mutableListOf())
        binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        binding?.recyclerView?.adapter = adapter

        // Listeners and the observer are registered before the first load.
        initListener()
        initDataObserve()
        loadData()
    }


    private fun initListener() {
        binding?.refreshLayout?.setOnRefreshListener {
            loadData()
        }

        adapter?.setOnItemChildClickListener{ _, view, position ->
            when(view.id) {
                ViewIds.deviceLayout -> {
                    //点击设备模式 弹出设备的描述
                    if (!isEditing) {
                        val mode: SecurityMode? = adapter?.getItem(position)
                        // Kinds 1 and 2 open the description screen; any other kind, or a null
                        // item, opens the add/edit screen with that value.
                        if (mode != null && (mode.kind == 1 || mode.kind == 2)) {
                            DeviceModeDesActivity.start(context, mode)
                        } else {
                            AddAndEditModeActivity.start(context, mode)
                        }
                    }
                }
                ViewIds.deleteBtn -> {
                    showDeleteDialog(position)
                }
            }
        }
        binding?.button?.setOnClickListener {
            toAddMode()
        }
    }

    private fun loadData() {
        // Both callbacks below clear the spinner again.
        binding?.refreshLayout?.isRefreshing = true
        viewModel.getUserModeList(
            onSuccess = {
                adapter?.setNewData(it)
                if (it.isEmpty()) {
                    // An empty result shows the no-data layout instead of a blank list.
                    binding?.noDataLayout?.visibility = View.VISIBLE
                } else {
                    binding?.noDataLayout?.visibility = View.GONE
                }
                binding?.refreshLayout?.isRefreshing = false
            },
            onError = {
                LogUtils.e(it)
                showErrorToast(context, it)
                binding?.refreshLayout?.isRefreshing = false
            }
        )
    }

    private fun showDeleteDialog(position: Int) {
        DialogUtils.createDialog(
            requireContext(),
            message = getString(StringResources.edit_mode_tips1),
            positiveText = getString(StringResources.dialog_action_yes),
            negativeText = getString(StringResources.dialog_action_cancel),
            positiveListener = { toDeleteMode(position) },
            negativeListener = {}
        )
    }

    private fun toDeleteMode(position: Int) {
        val mode = adapter?.getItem(position)
        // Only kind 3 modes with a uuid are deleted; for other rows a confirmed dialog has no
        // effect.
        if (mode != null && mode.kind == 3) {
            val uuid = mode.uuid ?: return
            showLoading()
            viewModel.deleteMode(uuid, {
                hideLoading()
                // Emitting here makes the observer in initDataObserve call loadData, which
                // refreshes the list.
                StoreViewModelHolder.securityModesChanged.value = Unit
            }, {
                hideLoading()
                showErrorToast(context, it)
            })
        }
    }

    fun toAddMode() {
        AddAndEditModeActivity.start(context, null)
    }

    fun toEdit(isEditing: Boolean) {
        this.isEditing = isEditing
        // Pull-to-refresh stays off while editing so a reload can't change rows mid-edit.
        binding?.refreshLayout?.isEnabled = !isEditing
        adapter?.editMode = isEditing
        // Rebinds every row so it picks up editMode; itemCount falls back to 0 when there is no
        // adapter.
        adapter?.notifyItemRangeChanged(0, adapter?.itemCount ?: 0, "")
    }

    //刷新重载数据
    private fun initDataObserve() {
        // Tied to the view lifecycle, so reloads stop once the view is destroyed.
        StoreViewModelHolder.securityModesChanged.observe(viewLifecycleOwner) {
            loadData()
        }
    }

    companion object {
        const val TAG = "SecurityModeFragment"
    }


}
