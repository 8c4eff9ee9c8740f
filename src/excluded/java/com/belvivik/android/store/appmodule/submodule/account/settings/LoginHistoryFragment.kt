/*
 * Lists the devices that have signed in to the account, newest activity first, and offers signing
 * out everywhere. onViewCreated binds the swipe layout and the adapter before the first fetch,
 * because fetchLoginHistoryList reads both lateinit fields. Pulling to refresh reruns the same
 * fetch. Sign out all is confirmed by a dialog and clears the session once the server call
 * succeeds.
 */
package com.belvivik.android.store.appmodule.submodule.account.settings

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belvivik.android.store.MainApplication
import com.belvivik.android.store.base.BaseFragmentNew
import com.belvivik.android.store.model.bean.LoginDeviceBean
import com.belvivik.android.store.network.http.service.UserService
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import app.R
import dialog.DialogHelper
import dialog.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import rx.handleError
import rx.ignoreErrors
import rx.withHud
import rx.withLoading
import rx.withTag

class LoginHistoryFragment : BaseFragmentNew(R.layout.fragment_login_history) {
    private lateinit var adapter: LoginDeviceAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeLayout: SwipeRefreshLayout

    /**
     * The sort compares o2 against o1, so lastActive comes out descending: values 5 and 9 are
     * listed as 9 then 5. compareValues ranks null below any value, so entries without lastActive
     * end up last.
     */
    private fun fetchLoginHistoryList() {
        UserService.loginDevices()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .handleError()
            .withLoading()
            .ignoreErrors()
            .doFinally {
                // Runs on success, error or disposal, so the spinner never stays on after a
                // request ends.
                swipeLayout.isRefreshing = false
            }
            .subscribe {
                // newest activity first
                adapter.setNewData(it.sortedWith { o1: LoginDeviceBean, o2: LoginDeviceBean ->
                    compareValues(o2.lastActive, o1.lastActive)
                })
            }
            .addTo(disposables)
    }

    /**
     * Same flow as the single sign-out, but it calls signOutAll. clearSession runs only after the
     * server accepts the request.
     */
    private fun signOut() {
        UserService.signOutAll()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withHud(requireContext())
            .handleError()
            .withTag("SignOut")
            .subscribe({
                MainApplication.getInstance().clearSession()
            }) {
                showError(context, it)
            }
            .addTo(disposables)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolbarHelper.setTitle(this, getString(R.string.login_device_title))

        swipeLayout = view.findViewById(R.id.srl)
        swipeLayout.setOnRefreshListener {
            fetchLoginHistoryList()
        }

        recyclerView = view.findViewById(R.id.rv)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.setHasFixedSize(true)
        adapter = LoginDeviceAdapter()
        recyclerView.adapter = adapter

        view.findViewById<Button>(R.id.btn_sign_out_all).setOnClickListener {
            DialogHelper.showDialog(requireContext(),
                content = getString(R.string.dialog_my_account_logout_all_message),
                positiveText = getString(R.string.dialog_action_ok),
                negativeText = getString(R.string.dialog_action_cancel),
                onPositive = {
                    signOut()
                },
                onNegative = {
                })
        }

        // setRefreshing does not fire the refresh listener, so the first load shows the spinner by
        // hand and calls the fetch directly.
        swipeLayout.isRefreshing = true
        fetchLoginHistoryList()
    }
}
