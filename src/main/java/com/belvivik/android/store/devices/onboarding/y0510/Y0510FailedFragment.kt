/*
 * Shows the pairing failure step. Its continue button offers a support chat, and its header action
 * confirms abandoning pairing. Confirming the tips dialog calls gotoZendeskChat, which fills the
 * chat visitor from the current user, tags the visitor with the app version, the platform and each
 * known device serial, and opens the messaging screen. Cancelling that dialog finishes the host
 * activity. The view binding exists only between onCreateView and onDestroyView, so reading
 * binding is valid only in that window.
 */
package com.belvivik.android.store.devices.onboarding.y0510

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.blankj.utilcode.util.AppUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.User
import com.belvivik.android.store.util.DialogUtils
import app.ui.binding.PairFailedBinding
import zendesk.chat.Chat
import zendesk.chat.ChatConfiguration
import zendesk.chat.ChatEngine
import zendesk.chat.ChatProvidersConfiguration
import zendesk.chat.PreChatFormFieldStatus
import zendesk.chat.VisitorInfo
import zendesk.classic.messaging.MessagingActivity

class Y0510FailedFragment : BaseFragment() {

    /**
     * This is set to null in onDestroyView so the fragment holds no destroyed view tree. The
     * binding getter throws if it is read while this is null.
     */
    private var _binding: PairFailedBinding? = null
    private val binding get() = _binding!!

    companion object {
        fun create(): Y0510FailedFragment = Y0510FailedFragment()
    }

    private fun gotoZendeskChat(){
        // With no current user, the name and email are empty strings rather than null.
        val visitorInfo = VisitorInfo.builder()
            .withName(User.current?.username ?: "")
            .withEmail(User.current?.email ?: "")
            .build()
        val config = ChatProvidersConfiguration
            .builder()
            .withVisitorInfo(visitorInfo)
            .build()
        // The configuration is set before the messaging screen is shown below, so this visitor
        // data is in place when the screen opens.
        Chat.INSTANCE.setChatProvidersConfiguration(config)
        // Example: with two known devices the tags are the version name, "android" and both
        // serials, four tags in all.
        val tags = listOf(
            AppUtils.getAppVersionName(), "android"
        ) + DeviceManager.devices.map { it.sn }
        // If the providers are null, the safe calls skip tagging without error.
        Chat.INSTANCE.providers()?.profileProvider()?.addVisitorTags(tags, null)

        val configuration = ChatConfiguration.builder()
            .withPhoneFieldStatus(PreChatFormFieldStatus.HIDDEN)
            .build()
        // A detached fragment has no context, so no screen opens.
        context?.let {
            MessagingActivity
                .builder()
                .withEngines(ChatEngine.engine())
                .show(it, configuration)
        }
    }

    /**
     * The activity is passed in from the header listener. A null activity shows no dialog, and
     * confirming finishes that activity.
     */
    fun actionForCancel(activity: Activity?){
        activity?.run {
            DialogUtils.createDialog(this,
                this.getString(StringResources.doorbell_pair_title),
                this.getString(StringResources.doorbell_pair_message),
                null, this.getString(StringResources.dialog_action_ok),
                this.getString(StringResources.dialog_action_no),
                { finish() },
                {},
            )
        }
    }

    override fun initListeners() {
        this.setActionListener {
            actionForCancel(this.activity)
        }

        // OK opens the support chat and Cancel finishes the host activity. The named arguments let
        // back dismiss the dialog but block dismissal by an outside tap.
        binding.continueBtn.setOnClickListener {
            DialogUtils.createDialog(
                requireContext(),
                getString(StringResources.dialog_title_tips),
                getString(StringResources.doorbell_hint8),
                null,
                getString(StringResources.dialog_action_ok),
                getString(StringResources.dialog_action_cancel),
                { gotoZendeskChat() },
                { this.activity?.finish() },
                cancelable = true,
                cancelOnTouchOutside = false,
            )
        }
    }

    override fun initViews() {
        this.setTitle(getString(StringResources.y0510_title_5))
        this.setActionText(getString(StringResources.dialog_action_cancel))
        // With back hidden, the header Cancel action, which asks for confirmation, is the visible
        // way out.
        binding.headBar.backButton.isVisible = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root is not attached here; it is returned so the fragment manager adds it to the
        // container.
        _binding = PairFailedBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
