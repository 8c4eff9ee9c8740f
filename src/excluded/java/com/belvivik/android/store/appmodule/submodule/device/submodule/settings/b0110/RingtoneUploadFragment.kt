/*
 * Lists ringtones from an activity-scoped view model as a single-choice list and uploads the
 * chosen one to the device whose id is in the arguments. The click listener keeps exactly one row
 * checked and stores its index in ringtoneId. loadDatas builds the rows from the view model,
 * checking the row whose index matches ringtoneId. On save, the index, name and path go to the
 * view model's upload call. Success shows "RingtoneSettingFragment" through FragmentNavigator, and
 * failure shows an error.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.RingtoneInfoDesB0110
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import databinding.RingtoneUploadBinding
import dialog.FragmentNavigator
import repository.DeviceRepository
import res.IdRes
import res.LayoutRes
import res.StringRes

class RingtoneUploadFragment : BaseFragment() {

    /**
     * Argument keys read by getDevice, getRingName and getRingPath.
     */
    companion object {
        const val KEY_ID = "device_id"
        const val KEY_NAME = "ring_name"
        const val KEY_PATH = "ring_path"
    }

    private var _binding: RingtoneUploadBinding? = null

    /**
     * Starts at 0, so before any click loadDatas checks the ringtone whose index is 0, and save
     * would send 0.
     */
    private var ringtoneId : Int = 0


    private val adapter : RingtoneAdapter by lazy {
        RingtoneAdapter().apply {
            setOnItemClickListener { _, _, position ->
                this.getItem(position)?.let {
                    ringtoneId = it.ringtone.index
                    // Uncheck the previously checked item before checking the clicked one
                    val index = this.data.indexOfFirst { it.isChecked }
                    this.getItem(index)?.apply{
                        this.isChecked = false
                    }
                    this.notifyItemChanged(index)
                    it.isChecked = true
                    this.notifyItemChanged(position)
                }
            }
        }
    }

    private val viewModel : RingtoneViewModel by activityViewModels()

    private fun save(){
        // With no device, save returns before the loading indicator is shown, so nothing is left
        // to hide.
        if (getDevice() == null) return
        showLoading()
        viewModel.uploadRingtone(
            getDevice()!!,
            ringtoneId,
            getRingName(),
            getRingPath(),
            {
                // The loading indicator is hidden before the isAdded check, so it is cleared even
                // when the fragment has already been detached when the result arrives.
                hideLoading()
                if (!isAdded) return@uploadRingtone
                FragmentNavigator.show(
                    parentFragmentManager,
                    "RingtoneSettingFragment"
                )
            },
            {
                hideLoading()
                // requireContext throws once the fragment is detached, so a late failure is
                // dropped instead.
                if (!isAdded) return@uploadRingtone
                showError(requireContext(), it)
            }
        )

    }

    override fun loadDatas() {
        val data = viewModel.getRingtones()?.map {
            // Mutates the ringtone's own name to the text before the first dot, for example
            // "bell.mp3" becomes "bell". A name without a dot is left unchanged, so reloading is
            // stable.
            it.name = it.name.split(".")[0]
            RingtoneItem(it, it.index == ringtoneId)
        }
        adapter.setNewData(data)
    }

    override fun initListeners() {

    }

    /**
     * Only valid between onCreateView and onDestroyView, and throws outside that window.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = RingtoneUploadBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the destroyed view hierarchy from being held by the fragment.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ToolbarHelper.setTitle(this, getString(StringRes.replace_ringtone_title))
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.saveButton.setOnClickListener { save() }

    }


    override fun onDestroy() {
        super.onDestroy()
    }

    private fun getDevice(): Device? {
        // Returns null when the id argument is absent or the repository has no matching device.
        val deviceId = arguments?.getString(KEY_ID) ?: return null
        return DeviceRepository.findDevice(deviceId)
    }

    private fun getRingName(): String{
        // Falls back to an empty string when the argument is missing, and the same holds for
        // getRingPath.
        return arguments?.getString(KEY_NAME) ?: ""
    }

    private fun getRingPath() : String{
        return arguments?.getString(KEY_PATH) ?: ""
    }


    /**
     * isChecked is mutable because the click listener flips it in place before notifying the
     * adapter.
     */
    data class RingtoneItem(
        val ringtone : RingtoneInfoDesB0110,
        var isChecked : Boolean
    )


    class RingtoneAdapter : BaseQuickAdapter<RingtoneItem, BaseViewHolder>(
        LayoutRes.recycler_item_ringtone){
        /**
         * In this adapter, setGone shows the view when its flag is true, so the arrow appears only
         * on the checked row and the time text is always gone.
         */
        override fun convert(helper: BaseViewHolder, item: RingtoneItem) {
            helper.setText(IdRes.title_tv, item.ringtone.name)
                .setGone(IdRes.arrow_iv, item.isChecked)
                .setGone(IdRes.time_tv, false)
        }
    }
}
