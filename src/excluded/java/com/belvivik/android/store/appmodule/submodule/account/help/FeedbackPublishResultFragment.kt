/*
 * Confirmation screen for sent feedback: it puts the current user's email into the
 * contact_us_success text. The finish button closes the whole hosting activity rather than popping
 * this fragment.
 */
package com.belvivik.android.store.appmodule.submodule.account.help

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragmentNew
import com.belvivik.android.store.model.bean.User

class FeedbackPublishResultFragment :
    BaseFragmentNew(R.layout.fragment_feedback_publish_result) {
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tv = view.findViewById<TextView>(R.id.tv_2)
        // User.current may be null, in which case a null email is passed to the format string.
        tv.text = String.format(
            getString(R.string.contact_us_success),
            User.current?.email
        )
        view.findViewById<Button>(R.id.btn_finish).setOnClickListener {
            activity?.finish()
        }
    }
}
