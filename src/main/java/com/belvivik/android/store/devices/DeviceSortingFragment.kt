/*
 * Shows the user's devices in a drag-to-reorder list and uploads the chosen order. On view
 * creation it fetches the devices, keeps its own copy in deviceList and gives the response list to
 * the adapter. Drag moves swap entries in deviceList so that it tracks the on-screen order.
 * Confirm sends the serial numbers in that order, then signals deviceListChanged on the shared
 * holder and finishes the activity; cancel finishes without saving. The binding exists only
 * between onCreateView and onDestroyView, so async callbacks reach the views through the nullable
 * _binding.
 */
package com.belvivik.android.store.devices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import app.ui.binding.DeviceSortingBinding
import app.util.JsonConverter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DeviceSortingFragment : BaseFragment() {
  private var _binding: DeviceSortingBinding? = null
  /**
   * Throws if read outside the onCreateView to onDestroyView window.
   */
  private val binding get() = _binding!!
  /**
   * The order that save() uploads; it is replaced wholesale on every fetch.
   */
  private var deviceList: MutableList<Device> = mutableListOf()

  /**
   * Lazy so that binding.listRv already exists when the touch helper attaches; the first access is
   * in onViewCreated, after inflation.
   */
  private val adapter: SortedDeviceAdapter by lazy {
    SortedDeviceAdapter(mutableListOf()).apply {
      val callback = ItemDragAndSwipeCallback(this).apply {
        setSwipeMoveFlags(ItemTouchHelper.START or ItemTouchHelper.END)
      }
      val touchHelper = ItemTouchHelper(callback)
      touchHelper.attachToRecyclerView(binding.listRv)
      enableDragItem(touchHelper)
      setOnItemDragListener(object : OnItemDragListener {
        override fun onItemDragMoving(
          source: RecyclerView.ViewHolder?,
          from: Int,
          target: RecyclerView.ViewHolder?,
          to: Int
        ) {
          // deviceList is a separate list from the adapter's data, so it must mirror each drag
          // here. For example, from=0, to=1 turns [A,B,C] into [B,A,C]; without this, save() would
          // upload the fetched order.
          val temp = deviceList[to]
          deviceList[to] = deviceList[from]
          deviceList[from] = temp
        }

        override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
          // Lifts the dragged row by 8dp converted to pixels; onItemDragEnd drops it back to 0.
          viewHolder?.itemView?.translationZ = ConvertUtils.dp2px(8f).toFloat()
        }

        override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
          viewHolder?.itemView?.translationZ = 0f
        }
      })
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    // attachToRoot is false because the fragment system adds the returned root to the container
    // itself.
    _binding = DeviceSortingBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    _binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setNavigationBarTitle(getString(R.string.device_sorting_title))
    binding.cancelBtn.setOnClickListener {
      // Leaves without uploading, so any drags made so far are discarded.
      activity?.finish()
    }
    binding.confirmBtn.setOnClickListener {
      save()
    }
    binding.listRv.also {
      it.layoutManager = LinearLayoutManager(context)
      it.adapter = adapter
      it.setHasFixedSize(true)
    }
    binding.refreshLayout.also {
      // Pull-to-refresh is disabled, so the spinner appears only when fetchDeviceList sets it.
      it.isEnabled = false
      it.setOnRefreshListener {
        fetchDeviceList()
      }
    }
    fetchDeviceList()
  }

  // MARK: - API
  private fun fetchDeviceList() {
    DeviceApi.instance.fetchDeviceList()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .checkError()
      .extractData()
      .doOnSubscribe {
        // Uses _binding rather than binding because the view may be destroyed before the request
        // starts or finishes.
        _binding?.refreshLayout?.isRefreshing = true
      }
      .doFinally {
        _binding?.refreshLayout?.isRefreshing = false
      }
      .subscribe({
        // Takes a copy for reordering while the adapter keeps the response list itself.
        deviceList = it.toMutableList()
        adapter.setNewData(it)
      }, {
        showErrorToast(context, it)
      })
      .addToComposite(mDisposables)
  }

  private fun save() {
    // Sends only the serial numbers, in the current deviceList order, serialized by JsonConverter
    // into a single string argument.
    DeviceApi.instance.updateDeviceOrder(JsonConverter.instance.toJson(deviceList.map { it.sn }))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .showLoadingHUD(requireContext())
      .checkError()
      .collectError()
      .subscribe(
        {
          // Setting Unit notifies holders of deviceListChanged that the order changed; this runs
          // on the main thread because of the observeOn above.
          StoreViewModelHolder.instance.deviceListChanged.value = Unit
          activity?.finish()
        },
        {
          // On failure the screen stays open, so the user can retry confirm with the same order.
          showErrorToast(context, it)
        }
      )
      .addToComposite(mDisposables)
  }


}
