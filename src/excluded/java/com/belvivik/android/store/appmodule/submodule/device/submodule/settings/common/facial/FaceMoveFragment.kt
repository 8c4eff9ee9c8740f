/*
 * Lets the user pick one face profile as a target and moves a list of features from a source
 * profile to it over the device's p2p link. Arguments carry the device id, source profile id and
 * feature list, and are re-read on every access. The profile rows and the device info for the
 * adapter come from the activity-scoped FacialViewModel. onViewCreated builds the adapter before
 * wiring clicks and loading data, because both go through it with safe calls that silently do
 * nothing if it is null. Tapping a row selects it and enables the button; the button runs the move
 * and navigates back on success.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.FaceProfile
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showError
import databinding.FragmentFaceMoveBinding
import extensions.FragmentNavigator2
import extensions.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import res.R
import rx.loading
import rx.withDefaults

class FaceMoveFragment : BaseFragment() {

    companion object {
        const val PROFILE_ID = "profile_id"
        const val FEATURES = "feature_list"
        const val KEY_ID = "device_id"
    }

    private val viewModel: FacialViewModel by activityViewModels()
    private var binding: FragmentFaceMoveBinding? = null
    private var adapter: FaceMoveAdapter? = null
    private var newProfileId: String? = null

    private fun initListener() {
        adapter?.setOnItemClickListener { _, _, i ->
            onItemClick(i)
        }
    }

    private fun initView() {
        setTitle(getString(R.string.events_move))
        val list: MutableList<FaceProfile> = mutableListOf()
        adapter = FaceMoveAdapter(
                list, this,
                viewModel.getDevice()!!.sn,
                viewModel.getDevice()!!.type,
                viewModel.getDevice()!!.connectParams,
        )
        binding?.rv?.layoutManager = LinearLayoutManager(context)
        binding?.rv?.adapter = adapter
        binding?.moveBtn?.setOnClickListener {
            val features = featureList
            // The source id, the target id and the feature list must all be non-empty; otherwise
            // the tap does nothing and shows no message.
            if (!features.isNullOrEmpty() && !newProfileId.isNullOrEmpty() && !oldProfileId.isNullOrEmpty()) {
                // If the device id argument is absent or not found, device is null and the whole
                // chain is skipped without feedback.
                device?.p2p?.moveProfile(oldProfileId!!, newProfileId!!, features)
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.loading(requireContext())
                        ?.withDefaults()
                        ?.subscribe({
                            FragmentNavigator2.navigateBack(this)
                        }, {
                            showError(context, it)
                        })
                        ?.addTo(mDisposables)
            }
        }
    }

    private val device: Device?
        get() {
            // Looks the device up in DeviceRepository on each access, so two reads can give
            // different results; with no id argument the result is null.
            val value = arguments?.getString(KEY_ID)
            return if (value != null) {
                DeviceRepository.getDevice(value)
            } else {
                null
            }
        }

    private val featureList: ArrayList<String>?
        get() = arguments?.getStringArrayList(FEATURES)

    private val oldProfileId: String?
        get() = arguments?.getString(PROFILE_ID)

    private fun onItemClick(i: Int) {
        val data: FaceProfile = adapter?.getItem(i) ?: return
        // Single selection: every row is cleared before the tapped one is marked, and newProfileId
        // always holds the last tapped profile.
        adapter?.data?.forEach { it.isSelected = false }
        newProfileId = data.id
        data.isSelected = true
        // Passing a payload lets RecyclerView rebind the rows partially instead of running a full
        // bind.
        adapter?.notifyItemRangeChanged(0, adapter!!.data.size, "")
        // Unlike the button handler, this check ignores the source profile id, so the button can
        // be enabled while a tap still does nothing.
        val enabled = !featureList.isNullOrEmpty() && !newProfileId.isNullOrEmpty()
        binding?.moveBtn?.isEnabled = enabled
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentFaceMoveBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The FaceProfile objects come from the activity-scoped view model and outlive this view,
        // so their flags are cleared to keep a stale selection from showing next time.
        adapter?.data?.forEach { it.isSelected = false }
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
        loadData()
    }

    private fun loadData() {
        adapter?.setNewData(viewModel.getFacialData()?.profiles)
    }

}
