/*
 * Lets the user pick a target face profile, then moves a set of facial features from an old
 * profile to it over the device's P2P link. The source profile id, the feature ids and the device
 * serial come from the arguments bundle and are read again on each access. The profile list comes
 * from the activity-scoped FacialRecViewModel. onViewCreated must build the adapter before wiring
 * listeners and loading data, because both go through the adapter field. The chosen target is kept
 * in newProfileId and in the isSelected flags of the shared profile objects.
 */
package com.belvivik.android.store.devices.settings.facial

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import app.ui.binding.FaceMoveBinding
import io.reactivex.android.schedulers.AndroidSchedulers

class FaceMoveFragment : BaseFragment() {

  private val viewModel: FacialRecViewModel by activityViewModels()

  private var binding: FaceMoveBinding? = null
  private var adapter: FaceMoveAdapter? = null
  private var newProfileId: String? = null

  @SuppressLint("NotifyDataSetChanged")
  private fun initListener() {
    adapter?.setOnItemClickListener { _, _, position ->
      onItemClick(position)
    }

    binding?.saveBtn?.setOnClickListener {
      val features = featureList
      // The move runs only when the features, the target and the old profile id are all non-empty
      // and the device has a P2P session; otherwise the tap does nothing.
      if (!features.isNullOrEmpty() && !newProfileId.isNullOrEmpty()) {
        val oldProfileId = oldProfileId
        if (!oldProfileId.isNullOrEmpty()) {
          device?.p2p?.let { p2p ->
            p2p.moveFacialData(oldProfileId, newProfileId!!, ArrayList<Any>(features))
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.showLoadingHUD(requireContext())
                ?.subscribe({
                  // On success the screen pops itself; the subscription is stored in mDisposables
                  // with the fragment's other subscriptions.
                  popBackStackIfAdded()
                }, {
                  showErrorToast(context, it)
                })?.addToComposite(mDisposables)
          }
        }
      }
    }
  }

  private fun initView() {
    setNavigationBarTitle(
        getString(StringResources.events_move)
    )

    // Thumbnails use viewModel.device, which must be non-null here or this throws, while the move
    // itself uses the device looked up from the KEY_ID argument.
    adapter = FaceMoveAdapter(ArrayList(), this, viewModel.device!!.sn, viewModel.device!!.type,
        viewModel.device!!.connectParams)
    binding?.rv?.layoutManager = LinearLayoutManager(context)
    binding?.rv?.adapter = adapter
  }

  @SuppressLint("NotifyDataSetChanged")
  private fun onItemClick(position: Int) {
    adapter?.getItem(position)?.let {
      newProfileId = it.id
      // Selection is single choice: every flag is cleared before the tapped one is set, then all
      // rows are notified with a payload so they can be rebound partially rather than fully.
      adapter?.data?.forEach { it1 ->
        it1.isSelected = false
      }
      it.isSelected = true
      adapter?.notifyItemRangeChanged(0, adapter!!.data.size, "")

      binding?.saveBtn?.isEnabled = !featureList.isNullOrEmpty() &&
          !newProfileId.isNullOrEmpty()
    }
  }


  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    binding = FaceMoveBinding.inflate(inflater, container, false)

    return binding!!.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The profile objects belong to the activity-scoped view model and outlive this view, so
    // selections are cleared here; otherwise they would still show as chosen the next time.
    adapter?.data?.forEach {
      it.isSelected = false
    }
    binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initView()
    initListener()
    loadData()
  }

  /**
   * Looked up by serial through DeviceManager on every read; null when the argument is missing or
   * no device matches.
   */
  private val device: Device?
    get() = arguments?.getString(KEY_ID)?.let {
      DeviceManager.findDeviceBySn(it)
    }

  private val featureList: ArrayList<String>?
    get() = arguments?.getStringArrayList(FEATURES)

  private val oldProfileId: String?
    get() = arguments?.getString(PROFILE_ID)

  @SuppressLint("NotifyDataSetChanged")
  private fun loadData() {
    adapter?.setNewData(viewModel.allFacialData?.profiles)
  }

  companion object {

    /**
     * Argument keys a caller uses to pass the device serial, the feature id list and the source
     * profile id.
     */
    const val KEY_ID = "device_id"
    const val FEATURES = "feature_list"
    const val PROFILE_ID = "profile_id"

  }
}
