package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import fd.IdRes
import fd.StringRes
import fe.FragmentNavigator
import pd.FragmentCamera0Binding

class Y0110Camera0Fragment : BaseFragment() {

    companion object {
        fun newInstance(): Y0110Camera0Fragment {
            return Y0110Camera0Fragment()
        }
    }

    /**
     * binding holds the inflated view only between onCreateView and onDestroyView and is null at
     * every other time.
     */
    @Suppress("JoinDeclarationAndAssignment")
    private var binding: FragmentCamera0Binding?

    init {
        binding = null
    }

    override fun initViews() {
        setTitle(getString(StringRes.y0110_title_0))
    }

    override fun initListeners() {
        // If binding is still null when this runs, neither option gets a click listener.
        binding?.wiringOption?.setOnClickListener { goNext() }
        binding?.powerOption?.setOnClickListener { goNext1() }
    }

    private fun goNext() {
        FragmentNavigator.showFragment(parentFragmentManager, Y0110CameraWiring1Fragment.newInstance(), IdRes.contentFrame)
    }

    private fun goNext1() {
        FragmentNavigator.showFragment(parentFragmentManager, Y0110CameraPower1Fragment.newInstance(), IdRes.contentFrame)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentCamera0Binding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Clearing before super.onDestroyView keeps the fragment from holding the destroyed view
        // hierarchy.
        binding = null
        super.onDestroyView()
    }

}
