/*
 * Picks the first screen at launch: it asks LaunchViewModel for a saved user. If one exists, it
 * signs that user in and opens MainActivity, refreshing the token first when it is old. If not, it
 * opens SignInFragment inside FragmentContainerActivity. Every path ends with finish(), so this
 * activity does not stay on the back stack.
 */
package com.belvivik.android.store

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.blankj.utilcode.util.BarUtils
import com.belvivik.android.store.account.SignInFragment
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.base.FragmentContainerActivity
import com.belvivik.android.store.model.User
import com.belvivik.android.store.model.UserInfo
import com.belvivik.android.store.util.SelectionState
import app.ui.binding.LaunchBinding

@SuppressLint("CustomSplashScreen")
class LaunchActivity : BaseActivity() {
    private val viewModel: LaunchViewModel by viewModels()

    private lateinit var binding: LaunchBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        SelectionState.setSelectedIndex(2)
        super.onCreate(savedInstanceState)
        binding = LaunchBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        BarUtils.setStatusBarVisibility(this, false)

        // Both callbacks arrive on the main thread because the view model observes on it, so
        // starting activities here is allowed.
        viewModel.isLogged({
            navigate(it)
        }, {
            val intent = Intent(this, FragmentContainerActivity::class.java)
                .putExtra("fragment_class", SignInFragment::class.java.name)
                .putExtra("arguments", null as Bundle?)
            startActivity(intent)
            finish()
        })
    }

    private fun navigate(info: UserInfo) {
        // A token younger than 7 days is used as is, an older one is refreshed first
        if (System.currentTimeMillis() - info.tokenCreatedDate <= 604800000L) {
            User.signIn(info)
            MainActivity.start(this, intent.extras)
            finish()
        } else {
            // On success, the new id and token replace the old ones and the creation time is reset
            // to now, so a launch within the next 7 days skips the refresh. On failure, the old
            // info is still used to sign in, but MainActivity starts without this activity's
            // extras.
            viewModel.refreshToken(info, {
                User.signIn(info.copy(id = it.id, token = it.token, tokenCreatedDate = System.currentTimeMillis()))
                MainActivity.start(this, intent.extras)
                finish()
            }) {
                User.signIn(info)
                MainActivity.start(this)
                finish()
            }
        }
    }
}
