/*
 * Shows the onboarding device categories in a list and, on a tap, swaps itself out for the type
 * picker. The categories come from the activity-scoped OnBoardingViewModel, and the view binding
 * lives only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator
import app.ui.binding.FragmentOnBoardingNewBinding

/**
 * First onboarding screen: the device categories. A tap opens SelectDeviceTypeFragment with the
 * category's kind, which lists the types of that category.
 */
class SelectDeviceCategoryFragment : BaseFragment() {
    private var _binding: FragmentOnBoardingNewBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, when _binding is null.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so the same OnBoardingViewModel instance is shared with other
     * fragments of that activity.
     */
    private val viewModel: OnBoardingViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentOnBoardingNewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment holds no views after they are destroyed.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(StringResources.pair_list_title))
        val adapter = DeviceCategoryAdapter(viewModel.getCategories())
        // The lambda's adapter parameter shadows the local one. The item is cast to
        // DeviceCategory, which holds as long as the adapter holds DeviceCategory items.
        adapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as DeviceCategory
            FragmentNavigator.replaceFragment(
                parentFragmentManager,
                SelectDeviceTypeFragment.newInstance(item.kind),
                ViewIds.contentFrame
            )
        }
        binding.recyclerDeviceType.layoutManager = LinearLayoutManager(context)
        binding.recyclerDeviceType.adapter = adapter
    }
}
