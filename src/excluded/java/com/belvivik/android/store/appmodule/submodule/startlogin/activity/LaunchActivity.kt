/*
 * Start-up screen that sets night mode and then routes on the stored user info. With no user, it
 * opens the sign-in fragment inside a generic container activity; otherwise it signs in and opens
 * the main screen. A token older than seven days is first refreshed through the view model, and
 * the new id and token are saved with a fresh creation time. A failed refresh still signs in with
 * the old info. Every path finishes this activity.
 */
package com.belvivik.android.store.appmodule.submodule.startlogin.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatDelegate
import com.blankj.utilcode.util.e_2
import com.belvivik.android.store.appmodule.submodule.startlogin.fragment.SignInFragment
import com.belvivik.android.store.appmodule.ui.activity.FragmentContainerActivity
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.User
import com.belvivik.android.store.model.bean.UserInfo
import com.belvivik.android.store.other.util.ThemeUtil
import databinding.LaunchBinding
import viewmodel.LaunchViewModel

class LaunchActivity : BaseActivity() {

    private var binding: LaunchBinding? = null

    private val viewModel: LaunchViewModel by viewModels()

    private fun navigate(info: UserInfo) {
        // Tokens younger than seven days are used as they are
        if (System.currentTimeMillis() - info.tokenCreatedDate <= 604800000L) {
            User.signIn(applicationContext, info)
            MainActivity.launch(this@LaunchActivity, intent.extras)
            finish()
            return
        }

        // The new creation time restarts the seven-day window, so the next launch signs in without
        // a refresh.
        viewModel.refreshSignIn(info, { signInInfo ->
            User.signIn(
                applicationContext,
                info.copy(
                    id = signInInfo.id,
                    token = signInInfo.token,
                    tokenCreatedDate = System.currentTimeMillis(),
                ),
            )
            MainActivity.launch(this@LaunchActivity, intent.extras)
            finish()
        }, {
            // On failure, the stored info is reused unchanged and the launch extras are not passed
            // on.
            User.signIn(applicationContext, info)
            MainActivity.launch(this@LaunchActivity)
            finish()
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeUtil.setMode(AppCompatDelegate.MODE_NIGHT_YES)
        super.onCreate(savedInstanceState)

        binding = LaunchBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        e_2.i(this, false)

        viewModel.loadUserInfo({
            navigate(it)
        }, {
            val intent = Intent(this, FragmentContainerActivity::class.java)
                .putExtra("fragment_class", SignInFragment::class.java.name)
                .putExtra("arguments", null as Bundle?)
            startActivity(intent)
            finish()
        })
    }
}
