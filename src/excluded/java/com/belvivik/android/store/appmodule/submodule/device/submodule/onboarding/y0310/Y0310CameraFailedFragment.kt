/*
 * Shows the failure screen of the Y0310 flow, with a title and a Cancel action in its header.
 * Cancel asks for confirmation and then finishes the host activity. The main button asks whether
 * to contact support. OK sets up the Zendesk Chat visitor details and tags, then opens the
 * messaging screen. Cancel finishes the activity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.d_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.User
import data.DeviceRepository
import databinding.FailedBinding
import helper.DialogHelper
import zendesk.chat.Chat
import zendesk.chat.ChatConfiguration
import zendesk.chat.ChatEngine
import zendesk.chat.ChatProvidersConfiguration
import zendesk.chat.PreChatFormFieldStatus
import zendesk.chat.VisitorInfo
import zendesk.classic.messaging.MessagingActivity

class Y0310CameraFailedFragment : BaseFragment() {
    companion object {
        fun newInstance(): Y0310CameraFailedFragment {
            return Y0310CameraFailedFragment()
        }
    }

    private var _binding: FailedBinding? = null
    /**
     * Set in onCreateView and cleared in onDestroyView. initViews and initListeners read it, so
     * they must run while it is set.
     */
    private val binding get() = _binding!!


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FailedBinding.inflate(inflater, container, false)
        return binding.root
    }

    internal fun gotoZendeskChat() {

        // If there is no current user, or a field is null, the name or email is sent as an empty
        // string.
        val visitorInfo = VisitorInfo.builder()
            .withName(User.current?.username ?: "")
            .withEmail(User.current?.email ?: "")
            .build();
        val chatConfiguration = ChatProvidersConfiguration.builder()
            .withVisitorInfo(visitorInfo)
            .build();
        // This is set on the shared Chat.INSTANCE before the messaging screen opens, so the
        // visitor details apply to the session it starts.
        Chat.INSTANCE.setChatProvidersConfiguration(chatConfiguration)

        // Tags are the d_2.c() value, then "android", then one serial per stored device. With
        // devices A1 and B2 this gives [d_2.c(), "android", "A1", "B2"]. With no devices, only the
        // first two remain.
        val tags = listOf(d_2.c(), "android") + DeviceRepository.getDevices().map { it.sn };
        // If providers() or profileProvider() returns null, the tags are skipped without error.
        Chat.INSTANCE.providers()?.profileProvider()?.addVisitorTags(tags, null)

        val builder = ChatConfiguration.builder();
        // This configuration only hides the phone field in the pre-chat form. The other form
        // settings keep their builder defaults.
        val chatActivityConfiguration = builder
            .withPhoneFieldStatus(PreChatFormFieldStatus.HIDDEN)
            .build();

        // If the fragment is detached, context is null and no chat screen opens.
        context?.run {
            MessagingActivity.builder()
                .withEngines(ChatEngine.engine())
                .show(this, chatActivityConfiguration);
        }
    }


    /**
     * A null activity makes this a no-op. OK finishes the activity, and No only closes the dialog.
     */
    fun actionForCancel(activity: Activity?) {
        activity?.apply {
            DialogHelper.show(context = this,
                title = getString(res.R.string.doorbell_pair_title),
                message = getString(res.R.string.doorbell_pair_message),
                positiveAction = getString(res.R.string.dialog_action_ok),
                negativeAction = getString(res.R.string.dialog_action_no),
                positiveCallback = { finish() },
                negativeCallback = { })
        }
    }

    override fun initViews() {
        // Reads binding, so it depends on onCreateView having already run.
        binding.header.divider.visibility = View.GONE
        setTitle(getString(res.R.string.y0310_title_5))
        setActionText(getString(res.R.string.dialog_action_cancel))
    }

    override fun initListeners() {
        setActionListener {
            actionForCancel(activity);
        }
        // Choosing OK opens support chat and leaves this screen in place, while choosing Cancel
        // finishes the host activity.
        binding.button.setOnClickListener {
            DialogHelper.show(
                requireContext(),
                title = getString(res.R.string.dialog_title_tips),
                message = getString(res.R.string.doorbell_hint8),
                positiveAction = getString(res.R.string.dialog_action_ok),
                negativeAction = getString(res.R.string.dialog_action_cancel),
                positiveCallback = { gotoZendeskChat() },
                negativeCallback = { activity?.finish() },
                cancelable = true,
                cancelOnTouchOutside = false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
