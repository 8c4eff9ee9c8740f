/*
 * Serves a list of ready-made fragments with their tab titles to a ViewPager2, and setItems swaps
 * the list and refreshes the pager.
 */
package com.belvivik.android.store.security

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class SecurityPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fm, lifecycle) {

  private var items: MutableList<Pair<Fragment, String>> = mutableListOf()

  fun getItems(): MutableList<Pair<Fragment, String>> {
    return items
  }

  fun setItems(items: MutableList<Pair<Fragment, String>>) {
    this.items = items
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int = items.count()

  /**
   * Returns the stored instance rather than building a new one.
   */
  override fun createFragment(position: Int): Fragment = items[position].first
}
