/*
 * Shows the failure screen of the onboarding flow and gives two ways out: the title-bar action and
 * a contact button. The action asks for confirmation and then finishes the host activity. The
 * contact button opens a tips dialog. Its OK sets up a Zendesk chat with the visitor's details and
 * tags, and its Cancel finishes the activity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0510

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.d_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.User

import databinding.FragmentY0510FailedBinding

import res.StringRes
import ui.DialogHelper

import repository.DeviceRepository

import zendesk.chat.Chat
import zendesk.chat.ChatConfiguration
import zendesk.chat.ChatEngine
import zendesk.chat.ChatProvidersConfiguration
import zendesk.chat.PreChatFormFieldStatus
import zendesk.chat.VisitorInfo
import zendesk.classic.messaging.MessagingActivity

class Y0510FailedFragment : BaseFragment() {
    private var _binding: FragmentY0510FailedBinding? = null
    /**
     * Throws NullPointerException while _binding is null, so it may only be read once onCreateView
     * has assigned it.
     */
    private val binding: FragmentY0510FailedBinding get() = _binding!!

    companion object {
        public fun create(): Y0510FailedFragment = Y0510FailedFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentY0510FailedBinding.c(inflater, container, false)

        return binding.root
    }

    override fun initViews() {
        title = getString(StringRes.y0510_title_5)
        actionText = getString(StringRes.dialog_action_cancel)

        // With the back arrow hidden, the title bar's only control is the Cancel action text set
        // above.
        binding.titleBar.backButton.setVisibility(View.GONE)

    }

    /**
     * Returns without a dialog when the fragment has no activity. OK finishes the whole activity,
     * and No only dismisses.
     */
    fun actionForCancel(activity: Activity?) {
        if (activity == null) {
            return
        }
        DialogHelper.showDialog(
            activity,
            activity.getString(StringRes.doorbell_pair_title),
            activity.getString(StringRes.doorbell_pair_message),
            positiveText = activity.getString(StringRes.dialog_action_ok),
            negativeText = activity.getString(StringRes.dialog_action_no),
            onPositive = { activity.finish() },
            onNegative = {}
        )
    }

    /**
     * The provider configuration carrying the visitor's name and email is set on Chat before any
     * chat screen is built. With no current user, both fall back to an empty string.
     */
    fun gotoZendeskChat() {
        // Visitor Info
        val visitorInfo = VisitorInfo.builder()
            .withName(User.current?.username ?: "")
            .withEmail(User.current?.email ?: "")
            .build()

        val chatConfig = ChatProvidersConfiguration.builder()
            .withVisitorInfo(visitorInfo).build()

        Chat.setChatProvidersConfiguration(chatConfig)

        // Visitor Tags
        val tags = ArrayList<String>()
        // Tags are the value from d_2, the literal "android", then one serial per device from the
        // repository. An empty device list adds no serials.
        tags.add(d_2.c())
        tags.add("android")
        tags += DeviceRepository.getDevices().map { device ->
            device.sn
        }
        // If providers() or profileProvider() returns null, the safe calls drop the tags without
        // an error.
        Chat.providers()?.profileProvider()?.addVisitorTags(tags, null)

        val config = ChatConfiguration.builder()
            .withPhoneFieldStatus(PreChatFormFieldStatus.HIDDEN)
            .build()

        // Nothing is built when the fragment has no context.
        context?.let {
            MessagingActivity.builder()
                .l(ChatEngine.engine())
                .k(it, config)
        }
    }

    override fun initListeners() {
        // Passes the current activity, which may be null; actionForCancel handles that case.
        setActionListener {
            actionForCancel(activity)
        }

        binding.contactButton.setOnClickListener {
            // OK goes to the chat and Cancel finishes the activity. Back can dismiss the dialog,
            // but a tap outside cannot.
            DialogHelper.showDialog(
                requireContext(),
                getString(StringRes.dialog_title_tips),
                getString(StringRes.doorbell_hint8),
                positiveText = getString(StringRes.dialog_action_ok),
                negativeText = getString(StringRes.dialog_action_cancel),
                onPositive = { gotoZendeskChat() },
                onNegative = { activity?.finish() },
                cancelable = true,
                cancelOnTouchOutside = false
            )
        }
    }
}
