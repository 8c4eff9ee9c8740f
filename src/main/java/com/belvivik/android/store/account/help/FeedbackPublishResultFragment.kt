/*
 * Shows the confirmation screen after feedback is sent. It fills the success text with the current
 * user's email, and its finish button closes the host activity.
 */
package com.belvivik.android.store.account.help

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.FeedbackPublishResultBinding
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.User

class FeedbackPublishResultFragment: BaseFragment() {

    /**
     * Usable only between onCreateView and onDestroyView, because onDestroyView releases the
     * binding.
     */
    private val binding get() = _binding!!
    private var _binding: FeedbackPublishResultBinding? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FeedbackPublishResultBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The email is the format argument, and it is null when User.getCurrent() returns null.
        binding.tvSecond.text =
            String.format(
                getString(StringResources.contact_us_success),
                User.getCurrent()?.email
            )
        binding.btnFinish.setOnClickListener {
            // Finishes the whole host activity, not just this fragment.
            activity?.finish()
        }
    }
}
