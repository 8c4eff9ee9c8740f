/*
 * Shows the pairing-failed step of the Y0310 flow with two ways out: leave pairing or contact
 * support through Zendesk chat. The view binding exists only between onCreateView and
 * onDestroyView, and initViews and initListeners read it, so they must run inside that window. The
 * continue button opens a tips dialog. Its OK starts chat carrying the user's name, email and
 * device tags, and its Cancel finishes the host activity.
 */
package com.belvivik.android.store.devices.onboarding.y0310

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

class Y0310CameraFailedFragment : BaseFragment() {
    private var _binding: PairFailedBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, while _binding is null.
     */
    private val binding get() = _binding!!

    companion object {
        fun newInstance() = Y0310CameraFailedFragment()
    }

    /**
     * A missing user or field is sent as an empty string. Visitor info and tags go to the shared
     * Chat.INSTANCE before the messaging screen is shown.
     */
    private fun gotoZendeskChat() {
        val visitorInfo: VisitorInfo = VisitorInfo.builder()
            .withName(User.current?.username ?: "")
            .withEmail(User.current?.email ?: "")
            .build()
        val providersConfiguration = ChatProvidersConfiguration.builder()
            .withVisitorInfo(visitorInfo)
            .build()
        Chat.INSTANCE.setChatProvidersConfiguration(providersConfiguration)

        val baseTags = mutableListOf(AppUtils.getAppVersionName(), "android")
        // Tags are the app version name, "android", then each known device's serial; for example
        // two devices give four tags.
        val tags = baseTags + DeviceManager.devices.map { it.sn }

        // If Chat has no providers, the tags are skipped without error.
        Chat.INSTANCE.providers()?.profileProvider()?.addVisitorTags(tags, null)

        val chatConfiguration = ChatConfiguration.builder()
            .withPhoneFieldStatus(PreChatFormFieldStatus.HIDDEN)
            .build()

        // Nothing opens when the fragment has no context.
        context?.let {
            MessagingActivity.builder()
                .withEngines(ChatEngine.engine())
                .show(it, chatConfiguration)
        }
    }

    /**
     * With a null activity no dialog is shown; OK finishes the activity, No leaves the user on
     * this screen.
     */
    fun actionForCancel(activity: Activity?) {
        activity?.let {
            DialogUtils.createDialog(it,
                activity.getString(StringResources.doorbell_pair_title),
                activity.getString(StringResources.doorbell_pair_message),
                positiveText = activity.getString(StringResources.dialog_action_ok),
                negativeText = activity.getString(StringResources.dialog_action_no),
                onPositive = { activity.finish() },
                onNegative = { }
            )
        }
    }

    override fun initViews() {
        // The back button is hidden, leaving the Cancel action and the continue button as the ways
        // out of this step.
        binding.headBar.backButton.setVisibility(View.GONE)
        setTitle(getString(StringResources.y0310_title_5))
        setActionText(getString(StringResources.dialog_action_cancel))
        binding.pairingFailIV.setImageResource(DrawableIds.ic_y0310_pair_failed)
    }

    override fun initListeners() {
        setActionListener { actionForCancel(activity) }
        binding.continueBtn.setOnClickListener {
            DialogUtils.createDialog(
                requireContext(),
                getString(StringResources.dialog_title_tips),
                getString(StringResources.doorbell_hint8),
                positiveText = getString(StringResources.dialog_action_ok),
                negativeText = getString(StringResources.dialog_action_cancel),
                onPositive = {
                    gotoZendeskChat()
                }, onNegative = {
                    activity?.finish()
                },
                cancelable = true,
                cancelOnTouchOutside = false
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PairFailedBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment keeps no reference to views that were destroyed.
        _binding = null
    }
}
