/*
 * Final onboarding step: it shows a title, a cancel label for the top action, five hint lines and
 * a step image. Both the top action and the continue button open the main screen, then finish the
 * host activity 200 ms later. The view binding exists only between onCreateView and onDestroyView,
 * so any view work must fall inside that window.
 */
package com.belvivik.android.store.devices.onboarding.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.CameraPairBinding5
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment

class Y0210Camera8Fragment : BaseFragment() {

	private var _binding: CameraPairBinding5? = null
	/**
	 * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
	 * that span.
	 */
	private val binding get() = _binding!!

	companion object {
		const val TAG = "CameraPair2Fragment"
		fun newInstance() = Y0210Camera8Fragment()
	}

	override fun initListeners() {
		// The top action is labelled cancel but does the same as continue: both go to the
		// dashboard.
		setActionListener { gotoDashboard() }
		binding.continueBtn.setOnClickListener { gotoDashboard() }
	}

	override fun initViews() {
		setTitle(getString(StringResources.y0210_title_8))
		setActionText(getString(StringResources.dialog_action_cancel))

		binding.hintRv.setDate(
			arrayOf(
				resources.getString(StringResources.y0210_step_8_1),
				resources.getString(StringResources.y0210_step_8_2),
				resources.getString(StringResources.y0210_step_8_3),
				resources.getString(StringResources.y0210_step_8_4),
				resources.getString(StringResources.y0210_step_8_5)
			).asList()
		)
		binding.image.setImageResource(DrawableIds.ic_on_boarding_y0210_step8)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		_binding = CameraPairBinding5.inflate(inflater, container, false)
		return binding.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Dropping the binding keeps the fragment from holding on to a view hierarchy that has
		// already been destroyed.
		_binding = null
	}

	/**
	 * 延迟 200ms 后结束所在的 Activity
	 * */
	private fun finishSelf() {
		// If the view is already gone, nothing is posted and the activity stays open, because the
		// delayed finish is queued on the root view.
		_binding?.root?.postDelayed({
			activity?.finish()
		}, 200)
	}

	private fun gotoDashboard() {
		MainActivity.start(context)
		finishSelf()
	}
}
