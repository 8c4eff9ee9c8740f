/*
 * Shows a two-column grid of supported device models, each linked to a web help section, plus
 * entries for live chat and a contact form. onCreateView inflates the binding, creates the
 * adapter, attaches the click handlers and fills the list, in that order. An item click maps the
 * clicked bean's deviceType to a fixed section id. That id is appended to a base address read from
 * the help.sections.url system property, or to a built-in fallback when the property is unset, and
 * the result opens in WebViewActivity. The live-chat entry fills a Zendesk Chat visitor profile
 * from User.current and DeviceManager before opening the messaging screen, and the other entry
 * swaps in ContactUsFragment.
 */
package com.belvivik.android.store.account.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.AppUtils
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.User
import com.belvivik.android.store.model.bean.HelpCenterBean
import com.belvivik.android.store.util.FragmentNavigator
import app.ui.binding.HelpCenterBinding
import zendesk.chat.Chat
import zendesk.chat.ChatConfiguration
import zendesk.chat.ChatEngine
import zendesk.chat.ChatProvidersConfiguration
import zendesk.chat.PreChatFormFieldStatus
import zendesk.chat.VisitorInfo
import zendesk.classic.messaging.MessagingActivity

class HelpCenterFragment : BaseFragment() {

    /**
     * Created in setupView; setupListener and loadData reach it only through safe calls, so they
     * do nothing while it is still null.
     */
    private var adpter: HelpCenterAdapter? = null
    private var binding: HelpCenterBinding? = null

    companion object {
        fun newInstance() = HelpCenterFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = HelpCenterBinding.inflate(inflater, container, false)
        // setupView must run first, because setupListener and loadData would otherwise find adpter
        // null and silently skip registering the click handler and filling the list.
        setupView()
        setupListener()
        loadData()

        return binding!!.root
    }

    override fun initViews() {
        setTitle(getString(StringResources.help_center_title))
    }

    private fun setupView() {
        adpter = HelpCenterAdapter()
        binding?.deviceRv?.apply {
            // Two columns: the eleven entries from loadData fill six rows, and the last row holds
            // one tile.
            layoutManager = GridLayoutManager(this@HelpCenterFragment.context, 2)
            adapter = adpter
        }
    }

    private fun loadData() {
        // The list order sets the grid order, and each bean pairs an icon and a display name with
        // the DeviceType that the click handler switches on.
        val data = mutableListOf<HelpCenterBean>().apply {
            add(HelpCenterBean(DrawableIds.ic_on_boarding_chime, getString(StringResources.pair_list_device3), DeviceType.B0210))
            add(HelpCenterBean(DrawableIds.ic_on_boarding_y0410, getString(StringResources.pair_list_device4), DeviceType.Y0410))
            add(HelpCenterBean(DrawableIds.ic_on_boarding_y0210, getString(StringResources.pair_list_device5), DeviceType.Y0210))
            add(HelpCenterBean(DrawableIds.ic_on_boarding_y0310, getString(StringResources.pair_list_device2), DeviceType.Y0310))
            add(HelpCenterBean(DrawableIds.ic_on_boarding_ba530, getString(StringResources.pair_list_device10), DeviceType.BA530))
            add(HelpCenterBean(DrawableIds.ic_on_boarding_ba540, getString(StringResources.pair_list_device11), DeviceType.BA540))
            add(HelpCenterBean(DrawableIds.ic_on_boarding_y0910, getString(StringResources.pair_list_device9), DeviceType.Y0910))
            add(HelpCenterBean(DrawableIds.ic_on_boarding_y0510, getString(StringResources.pair_list_device6), DeviceType.Y0510))
            add(HelpCenterBean(DrawableIds.ic_on_boarding_y0110, getString(StringResources.pair_list_device8), DeviceType.Y0110))
            add(HelpCenterBean(DrawableIds.ic_on_boarding_b0110, getString(StringResources.pair_list_device7), DeviceType.B0110))
            add(HelpCenterBean(DrawableIds.ic_on_boarding_doorbell, getString(StringResources.pair_list_device1), DeviceType.W0001))
        }
        adpter?.setNewData(data)
    }

    private fun setupListener() {
        adpter?.setOnItemClickListener { _, _, position ->
            val bean = adpter?.getItem(position) as? HelpCenterBean
            // Every branch builds its address the same way: the system property value, or the
            // fallback base when unset, followed by a section id fixed per model.
            when (bean?.deviceType) {
                DeviceType.W0001 -> {
                    WebViewActivity.start(requireContext(), System.getProperty("help.sections.url", "https://support.example/hc/en-us/sections/") + "16940947568409")
                }
                DeviceType.Y0410 -> {
                    WebViewActivity.start(requireContext(), System.getProperty("help.sections.url", "https://support.example/hc/en-us/sections/") + "16933741444761")
                }
                DeviceType.Y0210 -> {
                    WebViewActivity.start(requireContext(), System.getProperty("help.sections.url", "https://support.example/hc/en-us/sections/") + "16977877918617")
                }
                DeviceType.Y0510 -> {
                    WebViewActivity.start(requireContext(), System.getProperty("help.sections.url", "https://support.example/hc/en-us/sections/") + "16978151405465")
                }
                DeviceType.Y0310 -> {
                    WebViewActivity.start(requireContext(), System.getProperty("help.sections.url", "https://support.example/hc/en-us/sections/") + "16978155643545")
                }

                DeviceType.BA530 -> {
                    WebViewActivity.start(requireContext(), System.getProperty("help.sections.url", "https://support.example/hc/en-us/sections/") + "34000598471449")
                }

                DeviceType.BA540 -> {
                    WebViewActivity.start(requireContext(), System.getProperty("help.sections.url", "https://support.example/hc/en-us/sections/") + "34000598471449")
                }

                DeviceType.Y0910 -> {
                    WebViewActivity.start(requireContext(), System.getProperty("help.sections.url", "https://support.example/hc/en-us/sections/") + "21868069275417")
                }
                DeviceType.B0210 -> {
                    WebViewActivity.start(requireContext(), System.getProperty("help.sections.url", "https://support.example/hc/en-us/sections/") + "17015880350105")
                }

                DeviceType.Y0110 -> {
                    WebViewActivity.start(requireContext(), System.getProperty("help.sections.url", "https://support.example/hc/en-us/sections/") + "18820359435545")
                }

                DeviceType.B0110 -> {
                    WebViewActivity.start(requireContext(), System.getProperty("help.sections.url", "https://support.example/hc/en-us/sections/") + "18820359435545")
                }
                else -> {}
            }
        }
        binding?.liveCharRl?.setOnClickListener {
            gotoZendeskChat();
        }
        binding?.replaceTl?.setOnClickListener {
            gotoContactUs()
        }
    }

    private fun gotoZendeskChat() {
        // With no signed-in user, both name and email fall back to empty strings instead of null.
        val visitorInfo = VisitorInfo.builder().withName(User.current?.username ?: "").withEmail(User.current?.email ?: "").build()
        val chatProvidersConfiguration = ChatProvidersConfiguration.builder().withVisitorInfo(visitorInfo).build()
        Chat.INSTANCE.setChatProvidersConfiguration(chatProvidersConfiguration)
        // Tag the visitor with the app tag, the platform and the serial numbers of the user's devices
        val tags = listOf(AppUtils.getAppVersionName(), "android") + DeviceManager.devices.map { it.sn }
        // With two registered devices the list holds four tags: the version name, "android", then
        // both serial numbers; if providers() returns null the tagging is skipped.
        Chat.INSTANCE.providers()?.profileProvider()?.addVisitorTags(tags, null)

        val chatConfiguration = ChatConfiguration.builder()
            .withPhoneFieldStatus(PreChatFormFieldStatus.HIDDEN)
            .build()
        // The messaging screen with the chat engine opens only while the fragment still has a
        // context; otherwise the tap is ignored.
        context?.let { MessagingActivity.builder().withEngines(ChatEngine.engine()).show(it, chatConfiguration) }
    }

    private fun gotoContactUs() {
        // Uses the parent fragment manager, so the contact form takes this fragment's place in the
        // hosting contentFrame.
        FragmentNavigator.replaceFragment(parentFragmentManager, ContactUsFragment.newInstance(), ViewIds.contentFrame)
    }

}
