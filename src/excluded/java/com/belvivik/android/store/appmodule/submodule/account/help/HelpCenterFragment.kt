/*
 * Shows a help screen with a two-column grid of device models, where tapping a model opens a web
 * help section for its device type, plus buttons for live chat and a contact form. onCreateView
 * inflates the binding, then creates the adapter, wires the listeners and fills the list in that
 * order, because the later steps reach the adapter through a nullable field. The chat button first
 * gives Zendesk Chat the current user's name, email and visitor tags, then opens the messaging
 * screen. The contact button swaps ContactUsFragment into the content container.
 */
package com.belvivik.android.store.appmodule.submodule.account.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.d_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.account.help.adapter.HelpCenterAdapter
import com.belvivik.android.store.appmodule.ui.activity.AdvancedWebViewActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.HelpCenterBean
import com.belvivik.android.store.model.bean.User
import databinding.FragmentHelpCenterBinding
import dialog.FragmentNavigator
import repository.DeviceRepository
import res.DrawableRes
import res.IdRes
import res.StringRes
import zendesk.chat.Chat
import zendesk.chat.ChatConfiguration
import zendesk.chat.ChatEngine
import zendesk.chat.ChatProvidersConfiguration
import zendesk.chat.PreChatFormFieldStatus
import zendesk.chat.VisitorInfo
import zendesk.classic.messaging.MessagingActivity

class HelpCenterFragment : BaseFragment() {
    /**
     * Created in setupView and null until then, so any earlier call made through it does nothing.
     */
    private var adpter: HelpCenterAdapter? = null

    /**
     * Assigned in onCreateView; the setup and listener code reads it null-safely.
     */
    private var binding: FragmentHelpCenterBinding? = null
    /**
     * Uses the parent fragment manager, so ContactUsFragment is shown in the same container that
     * holds this fragment.
     */
    private fun gotoContactUs() {
        FragmentNavigator.showFragment(
            parentFragmentManager,
            ContactUsFragment.newInstance(),
            IdRes.contentFrame
        )
    }

    private fun gotoZendeskChat() {
        // When there is no current user, both the name and the email become empty strings rather
        // than null.
        val zendeskVisitorInfo: VisitorInfo = VisitorInfo.builder()
            .withName(User.current?.username ?: "")
            .withEmail(User.current?.email ?: "")
            .build()
        val chatProvidersConfiguration =
            ChatProvidersConfiguration.builder().withVisitorInfo(zendeskVisitorInfo).build()
        // The providers configuration is set before the tags are added and before the messaging
        // screen opens.
        Chat.INSTANCE.setChatProvidersConfiguration(chatProvidersConfiguration)

        // Tag the visitor with the app tags and the serial numbers of the user's devices
        val visitorTags = mutableListOf<String?>(
            d_2.c(),
            "android"
        )
        // Adds one tag per known device, taken from its serial number; for example, two fixed tags
        // and three devices give five tags.
        visitorTags += DeviceRepository.getDevices()
            .map { it.sn }
        // No tags are sent if either providers() or profileProvider() is null, and no completion
        // callback is passed.
        Chat.INSTANCE.providers()?.profileProvider()?.addVisitorTags(visitorTags, null)
        val chatConfiguration = ChatConfiguration.builder()
            .withPhoneFieldStatus(PreChatFormFieldStatus.HIDDEN)
            .build()
        // If the fragment has no context, the method returns here after the configuration and tags
        // are already applied, so only the screen launch is skipped.
        val context = context ?: return
        MessagingActivity.builder()
            .withEngines(ChatEngine.engine())
            .k(context, chatConfiguration)
    }

    private fun loadData() {
        // The entries are added in display order; with nine entries in two columns the grid shows
        // five rows, and the last row holds one item.
        val data = mutableListOf<HelpCenterBean>()
        data.add(
            HelpCenterBean(
                DrawableRes.ic_on_boarding_chime,
                getString(StringRes.pair_list_device3), DeviceType.B0210
            )
        )
        data.add(
            HelpCenterBean(
                DrawableRes.ic_on_boarding_y0410,
                getString(StringRes.pair_list_device4), DeviceType.Y0410
            )
        )
        data.add(
            HelpCenterBean(
                DrawableRes.ic_on_boarding_y0210,
                getString(StringRes.pair_list_device5), DeviceType.Y0210
            )
        )
        data.add(
            HelpCenterBean(
                DrawableRes.ic_on_boarding_y0310,
                getString(StringRes.pair_list_device2), DeviceType.Y0310
            )
        )
        data.add(
            HelpCenterBean(
                DrawableRes.ic_on_boarding_y0910,
                getString(StringRes.pair_list_device9), DeviceType.Y0910
            )
        )
        data.add(
            HelpCenterBean(
                DrawableRes.ic_on_boarding_y0510,
                getString(StringRes.pair_list_device6), DeviceType.Y0510
            )
        )
        data.add(
            HelpCenterBean(
                DrawableRes.ic_on_boarding_y0110,
                getString(StringRes.pair_list_device8), DeviceType.Y0110
            )
        )
        data.add(
            HelpCenterBean(
                DrawableRes.ic_on_boarding_b0110,
                getString(StringRes.pair_list_device7), DeviceType.B0110
            )
        )
        data.add(
            HelpCenterBean(
                DrawableRes.ic_on_boarding_doorbell,
                getString(StringRes.pair_list_device1), DeviceType.W0001
            )
        )
        // Replaces whatever list the adapter held; if setupView has not run, the list is dropped.
        adpter?.setNewData(data)
    }

    private fun setupListener() {
        // Looks up the tapped entry by its position; if the entry is missing or has no device
        // type, the handler ends without doing anything.
        adpter?.setOnItemClickListener { adapter, view, position ->
            val type = (adpter?.getItem(position) as HelpCenterBean?)?.deviceType ?: return@setOnItemClickListener
            // Each listed device type opens its own help-center section in the in-app web view,
            // and any other type is ignored.
            when (type) {
                DeviceType.W0001 -> {
                    //门铃
                    AdvancedWebViewActivity.start(
                        requireContext(),
                        "https://support.example/hc/en-us/sections/16940947568409"
                    )
                }
                DeviceType.Y0210 -> {
                    AdvancedWebViewActivity.start(
                        requireContext(),
                        "https://support.example/hc/en-us/sections/16977877918617"
                    )
                }
                DeviceType.B0210 -> {
                    //风铃
                    AdvancedWebViewActivity.start(
                        requireContext(),
                        "https://support.example/hc/en-us/sections/17015880350105"
                    )
                }
                DeviceType.Y0310 -> {
                    AdvancedWebViewActivity.start(
                        requireContext(),
                        "https://support.example/hc/en-us/sections/16978155643545"
                    )
                }
                DeviceType.Y0410 -> {
                    AdvancedWebViewActivity.start(
                        requireContext(),
                        "https://support.example/hc/en-us/sections/16933741444761"
                    )
                }
                DeviceType.Y0510 -> {
                    AdvancedWebViewActivity.start(
                        requireContext(),
                        "https://support.example/hc/en-us/sections/16978151405465"
                    )
                }
                DeviceType.Y0110 -> {
                    AdvancedWebViewActivity.start(
                        requireContext(),
                        "https://support.example/hc/en-us/sections/18820359435545"
                    )
                }
                DeviceType.B0110 -> {
                    AdvancedWebViewActivity.start(
                        requireContext(),
                        "https://support.example/hc/en-us/sections/18820359435545"
                    )
                }
                DeviceType.Y0910 -> {
                    AdvancedWebViewActivity.start(
                        requireContext(),
                        "https://support.example/hc/en-us/sections/21868069275417"
                    )
                }
                else -> {}
            }
        }
        // The buttons get listeners only when the binding exists, which onCreateView ensures by
        // inflating it before this call.
        binding?.chatButton?.setOnClickListener {
            gotoZendeskChat()
        }
        binding?.contactUsButton?.setOnClickListener {
            gotoContactUs()
        }
    }

    private fun setupView() {
        adpter = HelpCenterAdapter()
        // Two items per row.
        binding?.recyclerView?.layoutManager = GridLayoutManager(context, 2)
        binding?.recyclerView?.adapter = adpter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Order matters here: the binding must exist before setupView, and setupView must create
        // the adapter before setupListener and loadData, which silently do nothing while it is
        // null.
        binding = FragmentHelpCenterBinding.inflate(inflater, container, false)
        setupView()
        setupListener()
        loadData()
        // Safe to force because the binding was assigned a few lines above.
        return binding!!.root
    }

    override fun initViews() {
        setTitle(getString(StringRes.help_center_title))
    }

    companion object {
        /**
         * Takes no arguments, because the fragment builds all of its content itself.
         */
        fun newInstance() =
            HelpCenterFragment()
    }
}
