/*
 * A simple counter screen for the number of devices. minusBtn and plusBtn change the number field
 * and write it into numberTv. The value starts at 2 and cannot go below 2, while plus has no upper
 * bound.
 */
package com.belvivik.android.store.account.subscription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.R
import com.belvivik.android.store.account.PaymentAdapter
import com.belvivik.android.store.base.BaseFragment
import app.ui.binding.ChangeDevicesNumberBinding

class ChangeNumberOfDevicesFragment: BaseFragment() {

    private var binding: ChangeDevicesNumberBinding? = null

    private var adapter: PaymentAdapter? = null

    /**
     * Starting value and also the lower bound enforced by minusBtn.
     */
    private var number = 2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ChangeDevicesNumberBinding.inflate(inflater, container, false)
        setupListener()
        return binding!!.root
    }

    override fun initViews() {
        setTitle(getString(R.string.change_number_of_devices_title))
    }

    private fun setupListener() {
        binding?.minusBtn?.setOnClickListener {
            // Example: at 3, tapping minus gives 2. At 2 the tap does nothing and numberTv is left
            // unchanged.
            if (number > 2) {
                number--
                binding?.numberTv?.text = number.toString()
            }
        }

        // Increments without any cap, updating the label each time.
        binding?.plusBtn?.setOnClickListener {
            number++
            binding?.numberTv?.text = number.toString()
        }
    }

}
