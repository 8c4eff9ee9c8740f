/*
 * Shows power-management records for a device as a bar chart of battery percentages, with a list
 * of statistics for one record below it. onCreateView inflates the binding, sets up the list and
 * chart in setupView, then subscribes in setupListener to powerManageList from the shared view
 * model. Each non-empty list rebuilds the chart with one bar per record and fills the list with
 * the first record's statistics. Tapping a bar swaps the list items for the statistics of the
 * record at that bar's index. setupView must run before setupListener, because the observer writes
 * to mBarChat and adapter.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.power

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.PowerManagementInfo
import common.R as CommonR
import databinding.FaceProfileViewModel
import dialog.AppLogger
import dialog.ColorResolver
import kotlin.math.max

class PowerManageDetail : BaseFragment() {
    /**
     * Scoped to the host activity, so this fragment shares the instance, and its loaded list, with
     * the activity and any other fragment that reads it.
     */
    private val mViewModelPowerManage: PowerManageViewModel by activityViewModels()

    private lateinit var binding: FaceProfileViewModel
    private lateinit var mBarChat: BarChart
    private var adapter: PowerManageAdapter? = null
    private var recyclerView: RecyclerView? = null

    override fun initViews() {
        setTitle(getString(R.string.power_title))
    }


    private fun setupView() {
        recyclerView = binding.recyclerView
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = PowerManageAdapter()
        recyclerView?.adapter = adapter

        mBarChat = binding.barChart
        mBarChat.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(
                e: Entry?, h: Highlight?
            ) {
                // The index taken from the tapped entry is checked against the list as it is now,
                // so a tap that matches no record changes nothing.
                if (e != null) {
                    val index = e.g().toInt()
                    val selectedInfo =
                        mViewModelPowerManage.powerManageList.value
                    selectedInfo?.let { info ->
                        if (index in info.indices) {
                            val ds = getStatisticData(info[index])
                            adapter?.setItems(ds)
                            adapter?.let {
                                // A null item list counts as size zero, so the notify call then
                                // covers an empty range.
                                val size = it.data?.size ?: 0
                                it.notifyItemRangeChanged(0, size, "update")
                            }
                        }
                    }
                }
            }

            override fun onNothingSelected() {
                // nothing
            }
        })

        mBarChat.setScaleEnabled(false)
        mBarChat.setDrawGridBackground(false)
        mBarChat.setDrawBarShadow(false)
        mBarChat.setDrawValueAboveBar(true)
        mBarChat.setDrawMarkers(false)

        mBarChat.description.isEnabled = false

        // x, y axis
        val percentFormatter = PercentValueFormatter("%")
        // The left axis carries the percentage labels, and the right axis is turned off below, so
        // values are read from one side only.
        with(mBarChat.axisLeft) {
            valueFormatter = percentFormatter
            setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
            Z(15f)
            C(1f)
        }

        with(mBarChat.axisRight) {
            isEnabled = false
        }

        with(mBarChat.xAxis) {
            position = XAxis.XAxisPosition.BOTTOM
            valueFormatter = PowerManageAxisFormatter(mViewModelPowerManage.powerManageList.value)
            D(false)
            E(1f)
            F(8)
        }

        with(mBarChat.legend) {
            isEnabled = false

        }
    }

    /**
     * Each bar's x is the record's list index and its y is the battery value, so records A, B and
     * C sit at 0, 1 and 2. The tap handler relies on this to map a bar back to the same record.
     */
    private fun setupBarChart(powerInfo: List<PowerManagementInfo>) {

        val values = ArrayList<BarEntry>()

        powerInfo.forEachIndexed { index, it ->
            values.add(BarEntry(index.toFloat(), it.battery.toFloat()))
        }
        // The data set has no label, which does not matter because the legend is turned off in
        // setupView.
        val set1 = BarDataSet(values, null)
        with(set1) {
            S(false)
            T(true)
            R(ColorResolver.fetchColor(CommonR.color.grey_cd))
            a0(ColorResolver.fetchColor(R.color.colorPrimaryLight))
            e0(255)
            valueFormatter = PercentValueFormatter("%")
        }

        val dataSets = ArrayList<BarDataSet>()
        dataSets.add(set1)

        val data = BarData(dataSets)
        data.s(10f)
        data.u(0.8f)
        mBarChat.data = data
        // With x = index, this selects the bar of the first record, matching the statistics shown.
        mBarChat.highlightValue(0f, 0)
        mBarChat.invalidate()
    }


    /**
     * filtered is pirTrigger minus humanDetection, clamped at zero. For example, 10 and 4 give 6,
     * while 3 and 5 give 0 instead of -2. Rows always come in the order live view, filtered,
     * recorded, total.
     */
    private fun getStatisticData(data: PowerManagementInfo): List<PowerStatistic> {
        val recorded = data.humanDetection
        val total = data.pirTrigger
        val filtered = max(0, total - recorded)
        return listOf(
            PowerStatistic(getString(R.string.liveview_title), data.liveViewDuration.toString()),
            PowerStatistic(getString(R.string.power_manage_filtered_events), filtered.toString()),
            PowerStatistic(getString(R.string.power_manage_recorded_events), recorded.toString()),
            PowerStatistic(getString(R.string.power_manage_total_events), total.toString()),
        )
    }


    /**
     * A non-empty list replaces the adapter's data. An empty one leaves the data as is and
     * inflates the empty-item layout as the adapter's empty view.
     */
    private fun updateStatisticData(data: List<PowerStatistic>) {
        AppLogger.log("PowerManagerFragment", "-----updateStatistic $data")
        if (data.isNotEmpty()) {
            adapter?.setNewData(data)
        } else {
            adapter?.setEmptyView(View.inflate(context, R.layout.recycler_item_empty, null))

        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is not attached to the container here, because the fragment returns its root
        // for the framework to attach.
        binding = FaceProfileViewModel.inflate(inflater, container, false)
        setupView()
        setupListener()
        return binding.root

    }

    private fun setupListener() {
        // The observer is tied to the view lifecycle, so updates stop once the view is destroyed.
        // A null or empty list leaves the chart and statistics as they were.
        mViewModelPowerManage.powerManageList.observe(viewLifecycleOwner) { info ->
            if (info.isNullOrEmpty()) return@observe
            setupBarChart(info)
            updateStatisticData(getStatisticData(info.first()))
        }
    }


    companion object {
        const val TAG = "PowerManageDetail"
        fun newInstance(): PowerManageDetail {
            return PowerManageDetail()
        }
    }
}
