/*
 * Shows a device count that the minus and plus buttons step down and up, starting at 2 and never
 * dropping below 2. onCreateView only inflates the binding and wires the two listeners. The count
 * lives in a field of this fragment and is only written to numberText.
 */
package com.belvivik.android.store.appmodule.submodule.account.subscriptionplans.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.account.PaymentAdapter
import databinding.ChangeNumberOfDevicesBinding
import res.StringRes

class ChangeNumberOfDevicesFragment : BaseFragment() {
    private var binding: ChangeNumberOfDevicesBinding? = null
    private var adapter: PaymentAdapter? = null
    /**
     * This field is the count shown in numberText; minus stops at 2 and plus has no upper bound
     * here. For example, 2 goes to 3 with plus, back to 2 with minus, and stays at 2 on another
     * minus.
     */
    private var number = 2
    private fun setupListener() {
        binding?.minusButton?.setOnClickListener {
            if (number > 2) {
                number--
                binding?.numberText?.text = number.toString()
            }
        }
        binding?.plusButton?.setOnClickListener {
            number++
            binding?.numberText?.text = number.toString()
        }
    }

    override fun initViews() {
        setTitle(getString(StringRes.change_number_of_devices_title))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ChangeNumberOfDevicesBinding.inflate(inflater, container, false)
        setupListener()
        return binding!!.root
    }
}
