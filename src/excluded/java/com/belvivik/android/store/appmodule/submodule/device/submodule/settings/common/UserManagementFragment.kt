/*
 * Lists the users a device is shared with and lets them be removed or a new share be created. The
 * device id comes from the KEY_ID argument. The list loads from DeviceService when the view is
 * created and on pull-to-refresh, and each load replaces the adapter data. Removal goes through a
 * confirmation dialog, then the remove call, then a full refetch. The adapter, empty view and
 * footer are built once per fragment instance and outlive the binding, which is cleared in
 * onDestroyView.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import animations.R.anim
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.SharedUser
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.widget.EmptyView
import databinding.UserManagementBinding
import databinding.UserManagementFooterBinding
import helper.DialogHelper
import helper.disposedBy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import res.R
import rx.bindContext
import rx.handleResponse
import rx.withLoadingState
import rx.withOptions

@SuppressLint("SetTextI18n")
class UserManagementFragment : BaseFragment() {
    private var _binding: UserManagementBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; the !! throws outside that window, which
     * is why async callbacks use _binding instead.
     */
    private val binding get() = _binding!!

    /**
     * The adapter shows this view when the list is empty; it has both empty and error images and
     * messages, and its action button opens the share-creation screen.
     */
    private val emptyView: EmptyView by lazy {
        val view = View.inflate(requireContext(), R.layout.view_empty, null) as EmptyView
        view.setEmptyImageResource(R.drawable.svg_ic_empty_data)
        view.setErrorImageResource(R.drawable.svg_ic_empty_network_dashboard)
        view.setEmptyMessage(getString(R.string.user_management_no_shared_user))
        view.setErrorMessage(getString(R.string.list_error_tip))
        view.setActionTitle(getString(R.string.user_management_add_a_user))
        view.setOnAction {
            val contentFrame = R.id.content_frame
            val bundle = bundleOf(KEY_ID to deviceId)
            // The four animations are enter and exit for the push, then popEnter and popExit for
            // when the back stack is popped.
            parentFragmentManager.beginTransaction().setCustomAnimations(
                anim.slide_right_in,
                anim.slide_fragment_left_out,
                anim.slide_fragment_left_in,
                anim.slide_right_out
            )
                .replace(
                    contentFrame, CreateShareFragment::class.java,
                    bundle,
                    CreateShareFragment::class.java.simpleName
                )
                .setReorderingAllowed(true)
                .addToBackStack(CreateShareFragment::class.java.simpleName)
                .commit()
        }
        view
    }

    /**
     * Shown after the last row; its button runs the same transaction as the empty view's action.
     */
    private val footerView: ConstraintLayout by lazy {
        val v = UserManagementFooterBinding.inflate(layoutInflater)
        v.addButton.text = getString(R.string.user_management_add_a_user)
        v.addButton.setOnClickListener {
            val contentFrame = R.id.content_frame
            val bundle = bundleOf(KEY_ID to deviceId)
            parentFragmentManager.beginTransaction().setCustomAnimations(
                anim.slide_right_in,
                anim.slide_fragment_left_out,
                anim.slide_fragment_left_in,
                anim.slide_right_out
            )
                .replace(
                    contentFrame, CreateShareFragment::class.java,
                    bundle,
                    CreateShareFragment::class.java.simpleName
                )
                .setReorderingAllowed(true)
                .addToBackStack(CreateShareFragment::class.java.simpleName)
                .commit()
        }
        v.root
    }

    private val adapter: UserManagementAdapter by lazy {
        UserManagementAdapter().apply {
            setEmptyView(emptyView)
            addFooterView(footerView)
            // Only remove_btn is registered as a child click in the adapter; the position indexes
            // data directly, and the row is removed only after confirmation and a server refetch.
            setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.remove_btn -> {
                        remove(data[position])
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = UserManagementBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolbarHelper.setTitle(this, getString(R.string.user_management_title))
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        // Pull-to-refresh reissues the same request as the initial load.
        binding.refreshLayout.setOnRefreshListener {
            fetchSharedUserList()
        }
        fetchSharedUserList()
    }

    /**
     * The network call runs on the io scheduler and results arrive on the main thread.
     * doOnSubscribe and doFinally turn the refresh spinner on and off, and doFinally also runs on
     * error or disposal. Both use _binding?, so they do nothing once the view is gone. The
     * subscription is added to mDisposables.
     */
    private fun fetchSharedUserList() {
        DeviceService.fetchSharedUsers(deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .handleResponse()
            .withLoadingState()
            .withOptions()
            .doOnSubscribe {
                _binding?.refreshLayout?.isRefreshing = true
            }
            .doFinally {
                _binding?.refreshLayout?.isRefreshing = false
            }
            .subscribe {
                // setNewData replaces the whole list; an empty result makes the adapter show
                // emptyView.
                adapter.setNewData(it)
            }
            .disposedBy(mDisposables)
    }

    /**
     * Title and message name the user by username and fall back to email when username is null.
     */
    private fun remove(user: SharedUser) {
        DialogHelper.showConfirm(
            context = requireContext(),
            title = String.format(
                getString(R.string.user_management_tips1),
                user.username ?: user.email
            ),
            message = String.format(
                getString(R.string.user_management_tips2),
                user.username ?: user.email
            ),
            positive = getString(R.string.dialog_action_yes),
            negativeText = getString(R.string.dialog_action_cancel),
            onPositiveClick = {
                DeviceService.removeSharedUser(deviceId, user.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindContext(requireContext())
                    .handleResponse()
                    .withOptions()
                    .subscribe({
                        // The list is refetched rather than edited locally, so it reflects what
                        // the server now holds.
                        fetchSharedUserList()
                    }, {
                        showError(context, it)
                    })
                    .disposedBy(mDisposables)
            }
        )
    }

    /**
     * Never null: a missing argument yields an empty string, which is still passed to every
     * service call and to CreateShareFragment.
     */
    internal val deviceId: String
        get() = arguments?.getString(KEY_ID).orEmpty()

    companion object {
        // The same literal as UpdateFirmwareActivity.KEY_ID, and it is reused as the argument key
        // for CreateShareFragment.
        const val KEY_ID = "device_id"
    }
}
