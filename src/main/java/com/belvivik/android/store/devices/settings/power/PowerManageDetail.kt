package com.belvivik.android.store.devices.settings.power

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.f_2
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.PowerManagementInfo
import app.ui.binding.ManagerDetailsBinding
import s4.a_2
import s4.b_2
import u4.d_2

class PowerManageDetail : BaseFragment() {

    private val mViewModelPowerManage: PowerManageViewModel by activityViewModels()



    private lateinit var binding: ManagerDetailsBinding

    private var adapter: PowerManageAdapter? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var mBarChat: com.github.mikephil.charting.charts.BarChart

    private fun getStatisticData(info: PowerManagementInfo): List<PowerStatisticInfo> {
        val recordedEvents = info.humanDetection
        val totalEvents = info.pirTrigger
        // Clamped so more recordings than triggers never shows a negative count; e.g. pirTrigger
        // 10 and humanDetection 4 give 6, while 12 against 10 gives 0.
        var filteredEvents = totalEvents - recordedEvents
        if (filteredEvents < 0) filteredEvents = 0
        
        // Rows appear in this fixed order: live view, filtered, recorded, total.
        return listOf(
            PowerStatisticInfo(getString(R.string.liveview_title), info.liveViewDuration.toString()),
            PowerStatisticInfo(getString(R.string.power_manage_filtered_events), filteredEvents.toString()),
            PowerStatisticInfo(getString(R.string.power_manage_recorded_events), recordedEvents.toString()),
            PowerStatisticInfo(getString(R.string.power_manage_total_events), totalEvents.toString())
        )
    }

    private fun setupBarChart(list: List<PowerManagementInfo>) {
        val entries = ArrayList<BarEntry>()
        for ((index, info) in list.withIndex()) {
            // The x value is the item's position in the list, which the selection listener turns
            // back into an index.
            entries.add(BarEntry(index.toFloat(), info.battery.toFloat()))
        }

        val dataSet = b_2(entries, null).apply {
            v(SuffixValueFormatter("%"))
            S(false)
            T(true)
            R(f_2.a(R.color.grey_cd))
            a0(f_2.a(R.color.colorPrimaryLight))
            e0(255)
        }

        val dataSets = ArrayList<b_2>()
        dataSets.add(dataSet)

        val barData = a_2(dataSets).apply {
            s(10f)
            u(0.8f)
        }

        mBarChat.data = barData
        mBarChat.n(7f, 0)
        mBarChat.invalidate()
    }

    private fun setupView() {
        recyclerView = binding.powerManageRecyclerView

        adapter = PowerManageAdapter()
        recyclerView?.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@PowerManageDetail.context)
            adapter = this@PowerManageDetail.adapter
        }

        mBarChat = binding.barChart
        mBarChat.setOnChartValueSelectedListener(object : x4.a_2 {
            override fun a(entry: Entry?, highlight: d_2?) {
                if (entry != null) {
                    // The x value was set from the list index in setupBarChart, so it maps
                    // straight back to the tapped item.
                    val index = entry.f().toInt()
                    val list = mViewModelPowerManage.powerManageData.e()
                    // The bounds check skips a selection whose index no longer exists in the
                    // current list.
                    if (list != null && index >= 0 && index < list.size) {
                        val info = list[index]
                        val statisticData = getStatisticData(info)
                        
                        adapter?.setItems(statisticData)
                        adapter?.let { updateAdapter ->
                            val count = updateAdapter.data?.size ?: 0
                            updateAdapter.notifyItemRangeChanged(0, count, "update")
                        }
                    }
                }
            }

            override fun b() {
            }
        })

        mBarChat.setScaleEnabled(false)
        mBarChat.setDrawGridBackground(false)
        mBarChat.setDrawBarShadow(false)
        mBarChat.setDrawValueAboveBar(true)
        mBarChat.setDrawMarkers(false)
        mBarChat.description.g(false)

        // Axes
        val customValueFormatter = SuffixValueFormatter("%")
        
        val leftAxis = mBarChat.axisLeft
        leftAxis.I(customValueFormatter)
        leftAxis.Y(com.github.mikephil.charting.components.YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        leftAxis.Z(15f)
        leftAxis.C(1f)

        val rightAxis = mBarChat.axisRight
        rightAxis.g(false)

        val xAxis = mBarChat.xAxis
        xAxis.M(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM)
        // The formatter gets the list held at view creation and is not replaced when new data
        // arrives.
        xAxis.I(PowerTimeAxisFormatter(mViewModelPowerManage.powerManageData.e()))
        xAxis.D(false)
        xAxis.E(1f)
        xAxis.F(8)

        // Legend
        val legend = mBarChat.legend
        legend.g(false)
    }

    override fun initViews() {
        setTitle(getString(R.string.power_title))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ManagerDetailsBinding.inflate(inflater, container, false)
        // setupView must run before setupListener because it assigns mBarChat and adapter, which
        // the observer uses.
        setupView()
        setupListener()
        return binding.root
    }

    private fun setupListener() {
        mViewModelPowerManage.powerManageData.h(viewLifecycleOwner) { list ->
            if (list.isNullOrEmpty()) return@h
            setupBarChart(list)
            // The statistics start with the first item until a bar is selected.
            updateStatisticData(getStatisticData(list.first()))
        }
    }

    private fun updateStatisticData(list: List<PowerStatisticInfo>) {
        if (list.isNotEmpty()) {
            adapter?.setNewData(list)
        } else {
            // An empty statistics list shows the empty-item layout instead of rows.
            adapter?.setEmptyView(View.inflate(context, R.layout.recycler_item_empty, null))
        }
    }







    companion object {
        const val TAG = "PowerManageDetail"

        fun newInstance() : PowerManageDetail {
            return PowerManageDetail()
        }
    }
}
