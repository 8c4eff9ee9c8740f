/*
 * Lists the users a device is shared with, fetched from DeviceApi for the device id in the
 * arguments, and lets the user add or remove them. The list loads each time the view is created
 * and on pull-to-refresh, and fetchSharedUserList replaces the adapter data with the server's
 * list. Removing goes through a confirmation dialog and, once the server accepts, reloads the list
 * rather than editing it locally. The add button swaps in CreateShareFragment on the back stack;
 * popping back recreates this view, which triggers a fresh load.
 */
package com.belvivik.android.store.devices.settings

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.SharedUser
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.EmptyView
import app.ui.binding.UserManagementBinding
import app.ui.binding.ViewFooterBtnBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@SuppressLint("SetTextI18n")
class UserManagementFragment : BaseFragment() {
    companion object {
        /**
         * Used both to read this fragment's device id and to pass it on to CreateShareFragment. It
         * is the same string as UpdateFirmwareActivity's device id extra.
         */
        const val KEY_ID = "device_id"
    }

    private var _binding: UserManagementBinding? = null
    /**
     * Throws outside the span from onCreateView to onDestroyView, so callbacks that may fire after
     * the view is gone use _binding instead.
     */
    private val binding get() = _binding!!

    /**
     * Shown by the adapter whenever its list is empty; it is set up with both empty-state and
     * error-state images and messages.
     */
    private val emptyView by lazy {
        (View.inflate(
            requireContext(),
            LayoutResources.view_empty,
            null
        ) as EmptyView).apply {
            emptyImageResource = DrawableIds.svg_ic_empty_data
            errorImageResource = DrawableIds.svg_ic_empty_network_dashboard
            emptyMessage = getString(StringResources.user_management_no_shared_user)
            errorMessage = getString(StringResources.list_error_tip)
        }
    }

    private val footerView by lazy {
        ViewFooterBtnBinding.inflate(layoutInflater).apply {
            addBtn.text = getString(StringResources.user_management_add_a_user)
            addBtn.setOnClickListener {
                parentFragmentManager.beginTransaction().apply {
                    setCustomAnimations(
                        AnimationResIds.slide_right_in,
                        AnimationResIds.slide_fragment_left_out,
                        AnimationResIds.slide_fragment_left_in,
                        AnimationResIds.slide_right_out
                    )
                    replace(
                        ViewIds.content_frame,
                        CreateShareFragment::class.java,
                        Bundle().apply {
                            putString(KEY_ID, deviceId)
                        },
                        CreateShareFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(CreateShareFragment::class.java.simpleName)
                    commit()
                }
            }
        }.root
    }

    private val deviceId: String
        get() {
            // Falls back to an empty string when the argument is absent, and that value is still
            // sent to the API.
            return arguments?.getString(KEY_ID) ?: ""
        }

    private val adapter by lazy {
        UserManagementAdapter().apply {
            setEmptyView(this@UserManagementFragment.emptyView)
            // Remove clicks only open the confirmation in remove(); the row stays until the reload
            // that follows a successful delete.
            setOnItemChildClickListener { _, v, position ->
                if (v.id == ViewIds.remove_btn) {
                    remove(data[position])
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = UserManagementBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the view can be collected; requests still in flight then find
        // _binding null and skip the spinner update.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.user_management_title))
        binding.listRv.layoutManager = LinearLayoutManager(context)
        binding.listRv.adapter = adapter
        binding.refreshLayout.setOnRefreshListener {
            fetchSharedUserList()
        }
        binding.navigationBar.btnRight.setImageResource(DrawableIds.ic_add_mode)
        binding.navigationBar.btnRight.setOnClickListener {
            // Replace plus addToBackStack lets back return here. The four animations are enter,
            // exit, pop-enter and pop-exit, in that order.
            parentFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                replace(
                    ViewIds.content_frame,
                    CreateShareFragment::class.java,
                    Bundle().apply {
                        putString(KEY_ID, deviceId)
                    },
                    CreateShareFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(CreateShareFragment::class.java.simpleName)
                commit()
            }
        }
        // Runs on every view creation, including the return from CreateShareFragment, so a newly
        // added share appears.
        fetchSharedUserList()
    }

    /**
     * Internal so other classes in the module can trigger a reload. Work runs on the io scheduler
     * and results arrive on the main thread. doOnSubscribe and doFinally bracket the request with
     * the refresh spinner whether it succeeds, fails or is disposed.
     */
    internal fun fetchSharedUserList() {
        DeviceApi.getSharedUsers(deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .doOnSubscribe {
                _binding?.refreshLayout?.isRefreshing = true
            }
            .doFinally {
                _binding?.refreshLayout?.isRefreshing = false
            }
            .subscribe {
                // setNewData swaps in the whole list; an empty result brings up emptyView.
                adapter.setNewData(it)
            }
            .addToComposite(mDisposables)
    }

    /**
     * The dialog names the user by username, or by email when username is null. Only the positive
     * action calls the API, and cancel leaves everything unchanged. A failure shows an error toast
     * and leaves the list as it is.
     */
    private fun remove(item: SharedUser) {
        DialogUtils.instance.createDialog(
            requireContext(),
            String.format(
                getString(StringResources.user_management_tips1),
                item.username ?: item.email
            ),
            String.format(
                getString(StringResources.user_management_tips2),
                item.username ?: item.email
            ), null,
            getString(StringResources.dialog_action_yes),
            getString(StringResources.dialog_action_cancel),
            positiveAction = { it ->
                DeviceApi.removeSharedUser(
                    deviceId,
                    item.id
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .showLoadingHUD(requireContext())
                    .checkError()
                    .collectError()
                    .subscribe({
                        // Reloads from the server so the list reflects what was actually removed.
                        fetchSharedUserList()
                    }, {
                        showErrorToast(context, it)
                    })
                    .addToComposite(mDisposables)
            })
    }
}
