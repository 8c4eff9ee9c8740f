/*
 * Hosts a two-page pager with tabs, listing devices on the first page and modes on the second,
 * plus one action button whose job depends on the visible page. onViewCreated builds the pager and
 * tab mediator, wires the button and the page callback, then creates both child fragments and
 * hands them to the adapter as fragment/title pairs. An isEditing flag, shared by the button, the
 * page callback and edit(), tracks device edit mode. edit() flips the flag, sets the button tint
 * and updates the main activity's navigation toggle, and the device fragment is then told the new
 * state. Moving to the mode page ends edit mode.
 */
package com.belvivik.android.store.appmodule.submodule.security.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.security.submodule.device.SecurityDeviceFragment
import com.belvivik.android.store.appmodule.submodule.security.submodule.mode.SecurityModeFragment
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import databinding.SecurityFragmentBinding
import dialog.ClickUtils
import pager.SecurityPagerAdapter
import res.DrawableRes
import res.StringRes

class SecurityFragment : BaseFragment() {

    companion object {
        const val TAG = "SecurityFragment"
        fun newInstance() = SecurityFragment()
    }

    private var binding: SecurityFragmentBinding? = null
    private var adapter: SecurityPagerAdapter? = null

    private var isEditing: Boolean = false

    private var deviceFragment: SecurityDeviceFragment? = null

    private var modeFragment: SecurityModeFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = SecurityFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not keep the destroyed view hierarchy.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        initListener()
        // loadData runs after initView because it fills the adapter created there; without an
        // adapter, the pages would be skipped.
        loadData()
    }

    private fun initListener() {
        // The action button edits devices on the first page and adds a mode on the second
        ClickUtils.applyDebouncing(binding?.actionButton!!, mDisposables, {
            val currentItem = binding?.viewPager2?.currentItem
            when (currentItem) {
                0 -> toggleEditMode()
                1 -> modeFragment?.toAddMode()
            }
        }, 500L)

        binding!!.viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        binding?.actionButton?.setImageResource(DrawableRes.svg_ic_navi_events_edit)
                        // Back on the device page, the edit icon returns and the tint is applied
                        // again only if edit mode is still on.
                        if (isEditing) {
                            binding?.actionButton?.setColorFilter(Color.parseColor("#70BEC2"))
                        }
                    }
                    1 -> {
                        binding?.actionButton?.clearColorFilter()
                        binding?.actionButton?.setImageResource(DrawableRes.ic_add_mode)

                        // Leaving for the mode page while editing calls edit() once, which flips
                        // isEditing to false, so the device fragment gets toEdit(false).
                        if (isEditing) {
                            edit()
                            deviceFragment?.toEdit(isEditing)
                        }
                    }
                }
            }
        })
    }

    private fun initView() {
        adapter = SecurityPagerAdapter(childFragmentManager, lifecycle).apply {
            binding!!.viewPager2.adapter = this
            // With swiping off, pages change only through the tabs, and one neighbouring page is
            // kept alive.
            binding!!.viewPager2.offscreenPageLimit = 1
            binding!!.viewPager2.isUserInputEnabled = false
        }

        TabLayoutMediator(
            binding!!.tabLayout,
            binding!!.viewPager2,
        ) { tab, position ->
            val pair = adapter!!.pages[position]
            tab.text = pair.second
        }.attach()
    }

    fun toggleEditMode() {
        // edit() runs first so the device fragment receives the flipped flag; for example, false
        // becomes true and toEdit(true) is sent.
        edit()
        deviceFragment?.toEdit(isEditing)
    }

    private fun loadData() {
        val pages = mutableListOf<Pair<Fragment, String>>()
        deviceFragment = SecurityDeviceFragment()
        modeFragment = SecurityModeFragment()

        pages.add(Pair(deviceFragment!!, getString(StringRes.security_device)))
        pages.add(Pair(modeFragment!!, getString(StringRes.security_mode)))

        adapter?.pages = pages
    }

    fun edit() {
        // Branches on the old value: leaving edit mode passes true to toggleNavigationView and
        // clears the tint, while entering passes false and applies the tint; the flag flips last.
        if (isEditing) {
            (activity as MainActivity).toggleNavigationView(true)
            binding?.actionButton?.clearColorFilter()
        } else {
            (activity as MainActivity).toggleNavigationView(false)
            binding?.actionButton?.setColorFilter(Color.parseColor("#70BEC2"))
        }
        isEditing = !isEditing
    }
}
