/*
 * Shows the Y0910 pairing-failed screen and offers two ways out. The cancel action confirms and
 * then finishes the host activity. The continue button opens a tips dialog: its positive choice
 * starts a Zendesk chat and its negative choice finishes the activity. Before opening the
 * messaging screen, the chat path fills visitor info from the current user and tags the visitor
 * with the app version, the platform and each known device serial. The view binding is held only
 * between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.onboarding.y0910

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.AppUtils
import com.belvivik.android.store.DrawableIds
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

class Y0910CameraFailedFragment : BaseFragment() {

    companion object {
        fun create(): Y0910CameraFailedFragment {
            return Y0910CameraFailedFragment()
        }
    }

    private var _binding: PairFailedBinding? = null
    /**
     * Throws while _binding is null, so initViews, initListeners and the click handlers must only
     * touch it while the view exists.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PairFailedBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the reference to the destroyed view hierarchy is
        // dropped here.
        _binding = null
    }

    override fun initViews() {
        // With the back button hidden, the header's only exit is the action text set below, which
        // initListeners wires to actionForCancel.
        binding.headBar.backButton.visibility = View.GONE
        setTitle(getString(StringResources.y0310_title_5))
        setActionText(getString(StringResources.dialog_action_cancel))
        binding.pairingFailIV.setImageResource(DrawableIds.ic_y0910_pair_failed)
    }

    internal fun gotoZendeskChat() {
        // With no current user, the name and email are sent as empty strings rather than null.
        val visitorInfo: VisitorInfo = VisitorInfo.builder()
            .withName(User.current?.username ?: "")
            .withEmail(User.current?.email ?: "")
            .build()
        val chatProvidersConfiguration: ChatProvidersConfiguration =
            ChatProvidersConfiguration.builder()
                .withVisitorInfo(visitorInfo)
                .build()
        // This is applied before the messaging screen is shown below, so the chat opened there
        // carries the visitor info.
        Chat.INSTANCE.setChatProvidersConfiguration(chatProvidersConfiguration)

        //Add useful tags
        //Add common tags
        val tags = listOf(AppUtils.getAppVersionName(), "android")
        //Add user's device sn
        val deviceTags = DeviceManager.devices.map {
            // Each device adds one serial tag, so two devices give four tags in total together
            // with the version name and "android". If providers() or profileProvider() returns
            // null, the tags are skipped without notice.
            it.sn
        }
        //Push tags
        Chat.INSTANCE.providers()?.profileProvider()?.addVisitorTags(tags + deviceTags, null)

        // Hides the phone field in the pre-chat form.
        val config: ChatConfiguration = ChatConfiguration.builder()
            .withPhoneFieldStatus(PreChatFormFieldStatus.HIDDEN)
            .build()

        // Without an attached context no chat screen opens, although the configuration and tags
        // above have already been applied.
        context?.let {
            MessagingActivity.builder()
                .withEngines(ChatEngine.engine()) // include the ChatEngine
                .show(it, config)
        }
    }

    /**
     * A null activity does nothing. Confirming finishes the activity, and declining leaves the
     * failed screen open.
     */
    fun actionForCancel(activity: Activity?) {

        activity?.let {
            DialogUtils.createDialog(
                activity,
                activity.getString(StringResources.doorbell_pair_title),
                activity.getString(StringResources.doorbell_pair_message),
                null,
                activity.getString(StringResources.dialog_action_ok),
                activity.getString(StringResources.dialog_action_no),
                { activity.finish() },
                {}
            )
        }
    }

    override fun initListeners() {
        setActionListener {
            actionForCancel(activity)
        }

        binding.continueBtn.setOnClickListener {
            // The positive choice opens the chat without finishing, so the failed screen stays
            // beneath it. The negative choice finishes the host activity.
            DialogUtils.createDialog(
                requireContext(),
                getString(StringResources.dialog_title_tips),
                getString(StringResources.doorbell_hint8),
                null,
                getString(StringResources.dialog_action_ok),
                getString(StringResources.dialog_action_cancel),
                { gotoZendeskChat() },
                { activity?.finish() },
                null,
                true)
        }
    }
}
