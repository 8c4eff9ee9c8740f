/*
 * Pairing failure screen. It hides the back button and offers a cancel action that confirms before
 * finishing the activity. A help button opens a dialog that either starts a support chat or
 * finishes the activity. The chat path builds visitor details from the current user and tags the
 * visitor with fixed values plus the serial of every stored device. It then hides the phone field
 * of the pre-chat form and launches the messaging screen with the chat engine.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0910

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import com.blankj.utilcode.util.d_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.User
import databinding.FailedBinding
import dialog.DialogHelper
import repository.DeviceRepository
import res.StringRes
import zendesk.chat.Chat
import zendesk.chat.ChatConfiguration
import zendesk.chat.ChatEngine
import zendesk.chat.ChatProvidersConfiguration
import zendesk.chat.PreChatFormFieldStatus
import zendesk.chat.VisitorInfo
import zendesk.classic.messaging.MessagingActivity

class Y0910CameraFailedFragment : BaseFragment() {

    companion object {
        fun create() = Y0910CameraFailedFragment()
    }

    private var _binding: FailedBinding? = null
    /**
     * initViews and initListeners read this, so they need onCreateView to have set it first.
     */
    private val binding get() = _binding!!

    // ZD
    internal fun gotoZendeskChat() {
        // user information
        val visitorInfo = VisitorInfo.builder()
            .withName(User.current?.username ?: "")
            .withEmail(User.current?.email ?: "")
            .build()
        // Set the visitor info
        Chat.INSTANCE.setChatProvidersConfiguration(
            ChatProvidersConfiguration.builder()
                .withVisitorInfo(visitorInfo)
                .build()
        )

        val tags: ArrayList<String> = arrayListOf(
            d_2.c(), "android"
        )
        // Every known device adds its serial, so a user with three devices sends five tags; with
        // no devices only the two fixed tags are sent.
        DeviceRepository.allDevices().map {
            it.sn
        }.let {
            tags.addAll(it)
        }
        // Update the list of tags stored in the visitor profile.
        Chat.INSTANCE.providers()?.profileProvider()?.addVisitorTags(tags, null)
        val chatConfiguration = ChatConfiguration.builder()
            .withPhoneFieldStatus(PreChatFormFieldStatus.HIDDEN)
            .build()
        // The messaging screen opens only while the fragment is attached to a context.
        context?.let {
            // Building engines allow us to hook them up to the UI using the messaging activity builder
            val engines = arrayOf(ChatEngine.engine())

            // Start messaging activity with the engines
            MessagingActivity.builder()
                .withEngines(*engines)
                .k(it, chatConfiguration)
        }
    }


    /**
     * Same confirmation as the activity's cancel: OK, wired as the negative action, finishes the
     * given activity. A null activity shows nothing.
     */
    fun actionForCancel(activity: Activity?) {
        activity?.let {
            DialogHelper.showDialog(
                it,
                it.getString(StringRes.doorbell_pair_title),
                it.getString(StringRes.doorbell_pair_message),
                negativeText = it.getString(StringRes.dialog_action_ok),
                positiveText = it.getString(StringRes.dialog_action_no),
                onNegativePressed = {
                    it.finish()
                },
                onPositivePressed = {

                }
            )
        }
    }

    override fun initListeners() {
        // The title bar action, labelled Cancel in initViews, goes through the confirmation
        // instead of leaving directly.
        this.setActionListener {
            this.actionForCancel(this.activity)
        }
        binding.helpButton.setOnClickListener {
            // Here OK opens support chat and Cancel finishes the activity; the back key dismisses
            // the dialog but a touch outside does not.
            DialogHelper.showDialog(
                requireContext(), getString(StringRes.dialog_title_tips), getString(StringRes.doorbell_hint8),
                negativeText = getString(StringRes.dialog_action_ok),
                positiveText = getString(StringRes.dialog_action_cancel),
                onNegativePressed = {
                    this.gotoZendeskChat()
                },
                onPositivePressed = {
                    this.activity?.finish()
                },
                cancelable = true,
                cancelOnTouchOutside = false
            )

        }
    }

    override fun initViews() {
        // The title bar back button is hidden; leaving goes through the Cancel action set just
        // below.
        binding.titleBar.backButton.visibility = View.GONE
        setTitle(getString(StringRes.y0310_title_5))
        setActionText(getString(StringRes.dialog_action_cancel))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FailedBinding.inflate(inflater, container, false)
        return binding.root
    }

}
