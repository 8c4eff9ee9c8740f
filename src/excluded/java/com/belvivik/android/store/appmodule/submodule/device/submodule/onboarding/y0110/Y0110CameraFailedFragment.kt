/*
 * Shows the failure screen of the Y0110 pairing flow, with a header Cancel action and a help
 * button. initViews and initListeners both read binding, so they must run after onCreateView has
 * set it. Help asks whether to contact support. Choosing OK opens a Zendesk chat, first setting
 * the current user's name and email and then tagging the visitor. Choosing Cancel finishes the
 * host activity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.d_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.User
import fd.StringRes
import fe.DialogHelper
import pd.FailedBinding
import wd.DeviceRepository
import zendesk.chat.Chat
import zendesk.chat.ChatConfiguration
import zendesk.chat.ChatEngine
import zendesk.chat.ChatProvidersConfiguration
import zendesk.chat.PreChatFormFieldStatus
import zendesk.chat.VisitorInfo
import zendesk.classic.messaging.MessagingActivity

class Y0110CameraFailedFragment : BaseFragment() {

    companion object

    private var _binding: FailedBinding? = null

    // This property is only valid once onCreateView has run.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FailedBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun initListeners() {

        // The header action, labelled Cancel in initViews, confirms leaving with the activity as
        // it is at tap time.
        setActionListener { actionForCancel(activity) }

        binding.helpButton.setOnClickListener {
            // The left (OK) button opens the support chat; the right button closes the whole
            // pairing activity.
            DialogHelper.showDialog(
                requireContext(),
                getString(StringRes.dialog_title_tips),
                getString(StringRes.doorbell_hint8),
                leftText = getString(StringRes.dialog_action_ok),
                rightText = getString(StringRes.dialog_action_cancel),
                leftAction = {
                    gotoZendeskChat()
                },
                rightAction = {
                    activity?.finish()
                },
                allowEmptyTitleAction = true, leftRed = false
            )
        }
    }

    internal fun gotoZendeskChat() {
        // With no current user, or a user lacking a name or email, the field is set to an empty
        // string rather than null.
        val visitorInfo = VisitorInfo.builder()
            .withName(User.getCurrent()?.username ?: "")
            .withEmail(User.getCurrent()?.email ?: "")
            .build()
        val chatProvidersConfiguration = ChatProvidersConfiguration.builder()
            .withVisitorInfo(visitorInfo).build()
        // The provider configuration is set before tags are added and before the chat screen is
        // built.
        Chat.INSTANCE.setChatProvidersConfiguration(chatProvidersConfiguration)
        val tagAndroid = d_2.c()
        val tagPlatform = "android"
        // One tag per device in DeviceRepository. With two devices "A1" and "B2", the list is
        // [d_2.c() result, "android", "A1", "B2"], four tags; with no devices, only the first two
        // remain.
        val snList = DeviceRepository.getDevices().map { it.sn }
        val tagPairingDoorbell = snList.toList()
        val tags = mutableListOf<String>(tagAndroid, tagPlatform)
        tags.addAll(tagPairingDoorbell)
        // If providers() or profileProvider() returns null, no tags are sent and the method
        // continues.
        Chat.INSTANCE.providers()?.profileProvider()?.addVisitorTags(tags, null)
        // Hides the phone field in the pre-chat form.
        val config = ChatConfiguration.builder().withPhoneFieldStatus(PreChatFormFieldStatus.HIDDEN).build()
        // The chat screen is built only while the fragment has a context.
        context?.let {
            MessagingActivity.builder()
                .l(ChatEngine.engine())
                .k(it, config)
        }
    }

    /**
     * Takes the activity as an argument and does nothing when it is null; OK finishes that
     * activity, while No leaves the screen open.
     */
    fun actionForCancel(activity: Activity?) {
        if (activity != null) {
            DialogHelper.showDialog(
                activity,
                activity.getString(StringRes.doorbell_pair_title),
                activity.getString(StringRes.doorbell_pair_message),
                leftText = activity.getString(StringRes.dialog_action_ok),
                rightText = activity.getString(StringRes.dialog_action_no),
                leftAction = {
                    activity.finish()
                },
                rightAction = { }
            )
        }
    }

    override fun initViews() {
        setTitle(getString(StringRes.y0310_title_5))
        setActionText(getString(StringRes.dialog_action_cancel))
        // The shared help layout's hint view is hidden, so this screen shows only the help button.
        binding.helpLayout.hintView.visibility = View.GONE
    }
}
