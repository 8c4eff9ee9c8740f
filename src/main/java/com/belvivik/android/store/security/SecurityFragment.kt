/*
 * Hosts a two-page pager, devices at position 0 and modes at position 1, under tabs, with one edit
 * flag that both pages share. onViewCreated must run initView before loadData, because loadData
 * fills the adapter that initView creates. The edit button toggles editing on the current page,
 * and the add button acts on the mode page only.
 */
package com.belvivik.android.store.security

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.security.device.SecurityDeviceFragment
import com.belvivik.android.store.security.mode.SecurityModeFragment
import com.belvivik.android.store.util.UtilRxJava
import app.ui.binding.SecurityBinding

class SecurityFragment : BaseFragment() {

  /**
   * Set in onCreateView and cleared in onDestroyView, so outside the view's lifetime the safe
   * calls below do nothing.
   */
  private var _binding: SecurityBinding? = null
  private val binding get() = _binding

  private var deviceFragment: SecurityDeviceFragment? = null
  private var modeFragment: SecurityModeFragment? = null
  private var adapter: SecurityPagerAdapter? = null

  var isEditing: Boolean = false

  companion object {
    const val TAG = "SecurityFragment"
    fun newInstance(): SecurityFragment {
      return SecurityFragment()
    }

    //region ~~~ init view
    private fun initView(securityFragment: SecurityFragment) {
      securityFragment.adapter = securityFragment.run { SecurityPagerAdapter(childFragmentManager, lifecycle) }
      securityFragment.binding!!.viewPager.run {
        adapter = securityFragment.adapter
        // With only two pages, a limit of one keeps both pages created.
        offscreenPageLimit =1
        // Swiping is off, so pages change only through tab selection or code.
        isUserInputEnabled = false
      }
      // The mediator rebuilds the tabs when setItems notifies the adapter, and asks
      // onTabConfigured for each title.
      val tabLayoutMediator: TabLayoutMediator = securityFragment.binding!!.typeTabs.run { TabLayoutMediator(this, securityFragment.binding!!.viewPager) { tab, position -> onTabConfigured(securityFragment, tab, position) } }
      tabLayoutMediator.attach()
    }
    private fun onTabConfigured(securityFragment: SecurityFragment, tab: TabLayout.Tab, position: Int) {
      securityFragment.run {
        val items: MutableList<Pair<Fragment, String>> = adapter!!.getItems()
        // Position indexes the adapter's items, so there must be an entry for every tab position.
        tab.setText(items[position].second)
      }
    }
    //endregion
  }

  /**
   * Unlike edit, this only toggles the tint and leaves the navigation view alone.
   */
  private fun editMode() {
    if (isEditing) {
      binding?.editButton?.clearColorFilter()
    } else {
      binding?.editButton?.setColorFilter(Color.parseColor("#70BEC2"))
    }
    isEditing = !isEditing
  }

  private fun initListener() {
    // Clicks within 500 ms of the last accepted one are dropped.
    UtilRxJava.setOnClickThrottleFirst(binding!!.editButton, mDisposables, { toggleEdit() }, 500)
    UtilRxJava.setOnClickThrottleFirst(binding!!.addButton, mDisposables, { modeFragment?.toAddMode() }, 500)

    binding!!.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
      override fun onPageSelected(position: Int) {
        // Switching pages ends an edit that is still in progress
        when (position) {
          0 -> {
            binding?.addButton?.visibility = View.GONE
            // Arriving at page 0 means the mode page was left, so the mode edit is toggled off.
            if(isEditing) toggleModesEditMode()
          }
          1 -> {
            binding?.addButton?.visibility = View.VISIBLE
            // Toggling the device edit off through edit() also shows the navigation view again.
            if(isEditing) toggleDevicesEditMode()
          }
        }
      }
    })
  }

  private fun loadData() {
    val items = mutableListOf<Pair<Fragment, String>>()
    // After a recreate the pager shows the pages it restored under the tags f0 and f1.
    deviceFragment = childFragmentManager.findFragmentByTag("f0") as? SecurityDeviceFragment ?: SecurityDeviceFragment()
    modeFragment = childFragmentManager.findFragmentByTag("f1") as? SecurityModeFragment ?: SecurityModeFragment()
    // Insertion order fixes positions 0 and 1, which toggleEdit and onPageSelected rely on.
    items.add(Pair(deviceFragment!!, getString(StringResources.security_device)))
    items.add(Pair(modeFragment!!, getString(StringResources.security_mode)))
    adapter?.setItems(items)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    super.onCreateView(inflater, container, savedInstanceState)
    _binding = SecurityBinding.inflate(inflater, container, false)
    return binding!!.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    _binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initView(this)
    initListener()
    loadData()
  }

  fun toggleEdit(){
    when(binding?.viewPager?.currentItem){
      0 -> toggleDevicesEditMode()
      1 -> toggleModesEditMode()
    }
  }

  fun toggleDevicesEditMode() {
    edit()
    deviceFragment?.toEdit(isEditing)
  }
  private fun toggleModesEditMode() {
    editMode()
    modeFragment?.toEdit(isEditing)
  }

  /**
   * When isEditing is false, this hides the navigation view, tints the button, then sets the flag
   * to true. The next call shows the navigation view, clears the tint and sets the flag back to
   * false.
   */
  fun edit(){
    if (isEditing) {
      (activity as MainActivity).toggleNavigationView(true)
      binding?.editButton?.clearColorFilter()
    } else{
      (activity as MainActivity).toggleNavigationView(false)
      binding?.editButton?.setColorFilter(Color.parseColor("#70BEC2"))
    }
    isEditing = !isEditing
  }
}
