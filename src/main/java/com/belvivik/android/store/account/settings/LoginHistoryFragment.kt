/*
 * Shows the account's login devices in a pull-to-refresh list, newest first, and offers a
 * confirmed sign-out of every device. onViewCreated wires the refresh listener, adapter and
 * button, then starts the first fetch with the spinner on. Each fetch runs the AccountApi request
 * on the io scheduler, delivers on the main thread, sorts with LastActiveComparator and replaces
 * the adapter's data. Both requests add their subscriptions to mDisposables through
 * addToComposite.
 */
package com.belvivik.android.store.account.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.MainApplication
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.LoginDeviceBean
import com.belvivik.android.store.network.http.HTTPServiceResponse
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.AccountApi
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import app.ui.binding.LoginHistoryBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginHistoryFragment : BaseFragment() {

    private var _binding: LoginHistoryBinding? = null
    /**
     * This accessor throws if used before onCreateView or after onDestroyView, so only touch it
     * while the view exists.
     */
    private val binding: LoginHistoryBinding get() = _binding!!
    private lateinit var adapter: LoginDeviceAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = LoginHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference releases the destroyed view hierarchy; any later binding access
        // throws.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.login_device_title))
        binding.srl.setOnRefreshListener {
            fetchLoginHistoryList()
        }
        // The adapter must exist before the first fetch, because the subscriber calls setNewData
        // on this lateinit field.
        adapter = LoginDeviceAdapter()
        binding.rv.layoutManager = LinearLayoutManager(context)
        binding.rv.setHasFixedSize(true)
        binding.rv.adapter = adapter
        binding.btnSignOutAll.setOnClickListener {
            DialogUtils.createDialog(
                context = requireContext(),
                message = getString(StringResources.dialog_my_account_logout_all_message),
                positiveText = getString(StringResources.dialog_action_ok),
                negativeText = getString(StringResources.dialog_action_cancel),
                positiveAction = { signOut() },
                negativeAction = { /*Do nothing*/ }
            )
        }
        // Setting isRefreshing shows the indicator but does not fire the refresh listener, so the
        // first fetch is started explicitly below.
        binding.srl.isRefreshing = true
        fetchLoginHistoryList()
    }

    private fun fetchLoginHistoryList() {
        // doFinally runs on success, error or disposal, so the spinner is always cleared once the
        // request ends.
        addToComposite(AccountApi.getLoginDevices()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError().extractData()
            .collectError()
            .doFinally { binding.srl.isRefreshing = false }
            .subscribe {
                //calculate sorted data
                val source: List<LoginDeviceBean> = it
                // sortedWith returns a new stable-sorted list; lastActive values 100, 300, 200
                // come out as 300, 200, 100.
                val sorted = source.sortedWith(LastActiveComparator())
                adapter.setNewData(sorted)
            },
            mDisposables
        )
    }

    /**
     * Runs only from the dialog's positive action; on success the app leaves for sign-in, and on
     * failure a toast shows the error.
     */
    private fun signOut() {
        addToComposite(
            AccountApi.logoutAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .showLoadingHUD(requireContext())
                .checkError()
                .subscribe(
                    { _: HTTPServiceResponse<Unit> ->
                        MainApplication.instance.signOutToSignIn()
                    }, { t: Throwable ->
                        showErrorToast(context, t)
                    }
                ),
            mDisposables
        )
    }
}
