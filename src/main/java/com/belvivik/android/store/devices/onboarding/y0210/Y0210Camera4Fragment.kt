/*
 * Runs the fourth pairing step for the Y0210 camera. It starts a loading animation, then waits for
 * a bound-device record whose token matches the shared Y0210CameraViewModel. That record either
 * arrives through StoreViewModelHolder.boundDeviceInfo or comes from a deviceBoundStatus query
 * made one minute after pairing starts. A match copies the device identifiers into the view model,
 * shows success and saves the device id; an error from the query shows the failure layout. The
 * continue button's label picks the next move, and the Handler and binding exist only between
 * onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.onboarding.y0210

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import app.ui.binding.CameraPair4Binding
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import java.lang.ref.WeakReference

class Y0210Camera4Fragment : BaseFragment() {
  /**
   * Built with the no-argument Handler constructor, it posts to the looper of the thread that
   * creates it, which is onCreateView's thread here. Messages sent to it are only logged.
   */
  class OuterRefHandler(val outerRef: WeakReference<Y0210Camera4Fragment>) : Handler() {
    override fun handleMessage(msg: Message) {
      Log.d(TAG, "-------DoorbellHandle $msg")
    }
  }

  private var binding: CameraPair4Binding? = null
  private val mCameraPairViewModel: Y0210CameraViewModel by activityViewModels()
  /**
   * Swallows back presses until gotoStep1 sets it to false; after that the callback disables
   * itself and forwards the press.
   */
  private var shouldInterceptBackPress: Boolean = true
  private var mHandler: OuterRefHandler? = null

  companion object {
    const val TAG = "CameraPair4Fragment"

    fun create(): Y0210Camera4Fragment {
      return Y0210Camera4Fragment()
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    binding = CameraPair4Binding.inflate(inflater, container, false)
    mHandler = OuterRefHandler(WeakReference(this))
    return binding!!.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Drops the pending one-minute status poll and the delayed success call so neither runs after
    // the view is gone. Nulling binding turns any later null-safe UI updates into no-ops.
    mHandler?.removeCallbacksAndMessages(null)
    mHandler = null
    binding = null
  }

  override fun initViews() {
    binding?.headBar?.backButton?.visibility = View.GONE
    setTitle(getString(StringResources.y0210_title_4))
    setActionText(getString(StringResources.dialog_action_cancel))
    binding?.pairingFailIV?.setImageResource(DrawableIds.ic_on_boarding_y0210_step4_1)
  }

  override fun initListeners() {
    setActionListener { (activity as Y0210CameraActivity).actionForCancel() }
    activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        if (shouldInterceptBackPress) {
          Log.d(TAG, "-----the backPressed intercept")
        } else {
          isEnabled = false
          activity?.onBackPressed()
        }
      }
    })
    binding?.continueBtn?.setOnClickListener {
      // The label is the only state consulted. actionFailed sets the finish text, so a press
      // restarts from step 1; actionSuccess sets the continue text, so a press opens step 5.
      if (binding?.continueBtn?.text.toString() == getString(StringResources.button_action_finish)) {
        gotoStep1()
        return@setOnClickListener
      }
      goNext()
    }
  }

  override fun initDataObserves() {
    // Clearing first makes the observer's first delivery null, which the cast-and-return skips. A
    // record left from an earlier pairing therefore cannot complete this one.
    StoreViewModelHolder.boundDeviceInfo.value = null
    StoreViewModelHolder.boundDeviceInfo.observe(viewLifecycleOwner) { cart: Any? ->
      val mCart: DeviceBoundInfo = cart as DeviceBoundInfo? ?: return@observe
      // Only a record whose token matches the view model is accepted; any other record is ignored
      // and pairing keeps waiting.
      if (mCameraPairViewModel.matchesDeviceToken(mCart.token)) {
        mCameraPairViewModel.deviceId = mCart.sn
        mCameraPairViewModel.did = mCart.did
        mCameraPairViewModel.dsk = mCart.dsk
        mCameraPairViewModel.server = mCart.init_string
        actionSuccess()
      }
    }
  }

  override fun loadDatas() {
    actionPairing()
  }

  private fun actionSuccess() {
    // Cancels the pending status poll so that success is not followed by another query.
    mHandler?.removeCallbacksAndMessages(null)
    binding?.root?.post(Runnable {
      binding?.connectIV?.success()
      binding?.continueBtn?.visibility = View.INVISIBLE
      binding?.titleStep2?.setText(StringResources.y0210_step_4_7)
    })
    // The continue button stays invisible for 1500 ms after success, then reappears with the
    // continue label.
    binding?.root?.postDelayed({
      binding?.continueBtn?.visibility = View.VISIBLE
      binding?.continueBtn?.setText(StringResources.button_continue)
    }, 1500)
    mCameraPairViewModel.saveDeviceId()
  }

  private fun actionPairing() {
    mHandler?.post(Runnable {
      binding?.connectIV?.let {
        it.invalidate()
        it.visibility = View.VISIBLE
        it.startLoadingAnimation()
      }
      val cart: DeviceBoundInfo? = StoreViewModelHolder.boundDeviceInfo.value
      // Token already matches: finish shortly; otherwise query the bound status after a minute.
      if (mCameraPairViewModel.matchesDeviceToken(cart?.token)) {
        mHandler?.postDelayed({ this.actionSuccess() }, 500)
        return@Runnable
      }
      // 1000 * 60L is 60,000 ms; the Long literal makes the product a Long.
      mHandler?.postDelayed({ getDeviceBoundStatus() }, 1000 * 60L)
    })
  }

  private fun getDeviceBoundStatus() {
    // Either callback leads to UI work posted to the root view. Nothing here retries after an
    // error.
    mCameraPairViewModel.deviceBoundStatus(
      onSuccess = { actionSuccess() },
      onError = { actionFailed() }
    )
  }

  private fun actionFailed() {
    binding?.root?.post(Runnable {
      binding?.connectIV?.fail()
      binding?.connectIV?.visibility = View.GONE
      binding?.group?.visibility = View.VISIBLE
      binding?.continueBtn?.visibility = View.VISIBLE
      binding?.continueBtn?.setText(StringResources.button_action_finish)
      binding?.titleStep2?.setText(StringResources.y0210_step_4_2)
    })
  }

  private fun goNext() {
    FragmentNavigator.replaceFragment(
      fragmentManager = parentFragmentManager,
      fragment = Y0210Camera5Fragment.create(),
      containerId = ViewIds.contentFrame
    )
  }

  private fun gotoStep1() {
    // Resets the token held by the shared view model and lifts the back-press block before
    // systemBackPressed is called twice.
    mCameraPairViewModel.clearTokenInfo()
    shouldInterceptBackPress = false
    (activity as BaseActivity).systemBackPressed()
    (activity as BaseActivity).systemBackPressed()
  }
}
