/*
 * Shows a battery bar chart and an event statistics list for power-management records held in a
 * view model shared with the host activity. The records list gives one bar per entry, with the
 * entry's list index as x and its battery value as height. The statistics list first shows the
 * first record's figures, and tapping a bar switches it to that record. onCreateView must call
 * setupView before setupListener, because the observer uses the adapter and the lateinit chart
 * that setupView assigns.
 */
package com.belvivik.android.store.devices.settings.power

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.PowerManagementInfo
import app.ui.binding.ManagerDetailsBinding
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

class PowerManageDetail : BaseFragment() {

    /**
     * activityViewModels scopes this view model to the host activity, so the fragment reads the
     * records list the activity holds instead of owning a copy.
     */
    private val mViewModelPowerManage: PowerManageViewModel by activityViewModels()



    private lateinit var binding: ManagerDetailsBinding

    private var adapter: PowerManageAdapter? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var mBarChat: com.github.mikephil.charting.charts.BarChart

    /**
     * Builds four rows in a fixed order: live-view duration, filtered, recorded and total events.
     * Filtered is total minus recorded, clamped at zero; for example, 10 triggers and 4 detections
     * give 6, while 3 triggers and 5 detections give 0.
     */
    private fun getStatisticData(info: PowerManagementInfo): List<PowerStatisticInfo> {
        val recordedEvents = info.humanDetection
        val totalEvents = info.pirTrigger
        var filteredEvents = totalEvents - recordedEvents
        if (filteredEvents < 0) filteredEvents = 0
        
        return listOf(
            PowerStatisticInfo(getString(R.string.liveview_title), info.liveViewDuration.toString()),
            PowerStatisticInfo(getString(R.string.power_manage_filtered_events), filteredEvents.toString()),
            PowerStatisticInfo(getString(R.string.power_manage_recorded_events), recordedEvents.toString()),
            PowerStatisticInfo(getString(R.string.power_manage_total_events), totalEvents.toString())
        )
    }

    /**
     * Each bar's x is its position in the list, which is what the selection listener later uses to
     * index back into the list.
     */
    private fun setupBarChart(list: List<PowerManagementInfo>) {
        val entries = ArrayList<BarEntry>()
        for ((index, info) in list.withIndex()) {
            entries.add(BarEntry(index.toFloat(), info.battery.toFloat()))
        }

        val dataSet = BarDataSet(entries, null).apply {
            setValueFormatter(SuffixValueFormatter("%"))
            setDrawIcons(false)
            setDrawValues(true)
            setColor(ColorUtils.getColor(R.color.grey_cd))
            setHighLightColor(ColorUtils.getColor(R.color.colorPrimaryLight))
            setHighLightAlpha(255)
        }

        val dataSets = ArrayList<BarDataSet>()
        dataSets.add(dataSet)

        val barData = BarData(dataSets).apply {
            setValueTextSize(10f)
            // Bars sit one x unit apart, so a width of 0.8 leaves a 0.2 gap between neighbours.
            barWidth = 0.8f
        }

        mBarChat.data = barData
        // Highlights the bar at x 0 in the only data set, so the marked bar matches the first
        // record whose statistics the observer shows.
        mBarChat.highlightValue(0f, 0)
        mBarChat.invalidate()
    }

    private fun setupView() {
        recyclerView = binding.powerManageRecycler

        adapter = PowerManageAdapter()
        recyclerView?.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@PowerManageDetail.context)
            adapter = this@PowerManageDetail.adapter
        }

        mBarChat = binding.barChart
        mBarChat.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(entry: Entry?, highlight: Highlight?) {
                if (entry != null) {
                    // x holds the list index from setupBarChart, so truncating it gives back the
                    // position. The bounds check skips taps that no longer match the current list.
                    val index = entry.x.toInt()
                    val list = mViewModelPowerManage.powerManageData.value
                    if (list != null && index >= 0 && index < list.size) {
                        val info = list[index]
                        val statisticData = getStatisticData(info)
                        
                        adapter?.setItems(statisticData.toMutableList())
                        // The "update" payload lets the adapter rebind all rows in place; the
                        // count falls back to 0 when the adapter has no data.
                        adapter?.let { updateAdapter ->
                            val count = updateAdapter.data?.size ?: 0
                            updateAdapter.notifyItemRangeChanged(0, count, "update")
                        }
                    }
                }
            }

            override fun onNothingSelected() {
            }
        })

        mBarChat.setScaleEnabled(false)
        mBarChat.setDrawGridBackground(false)
        mBarChat.setDrawBarShadow(false)
        mBarChat.setDrawValueAboveBar(true)
        mBarChat.setDrawMarkers(false)
        mBarChat.description.isEnabled = false

        // Axes
        val customValueFormatter = SuffixValueFormatter("%")
        
        val leftAxis = mBarChat.axisLeft
        leftAxis.valueFormatter = customValueFormatter
        leftAxis.setPosition(com.github.mikephil.charting.components.YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        leftAxis.spaceTop = 15f
        // The zero minimum starts bars at the baseline. spaceTop adds 15% headroom so the labels
        // drawn above the bars fit.
        leftAxis.setAxisMinimum(0f)

        val rightAxis = mBarChat.axisRight
        rightAxis.isEnabled = false

        val xAxis = mBarChat.xAxis
        xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM)
        xAxis.valueFormatter = PowerTimeAxisFormatter(mViewModelPowerManage.powerManageData.value)
        xAxis.setDrawGridLines(false)
        // A granularity of 1 keeps axis labels on whole index values, one per bar, capped at 8
        // labels.
        xAxis.granularity = 1f
        xAxis.labelCount = 8

        // Legend
        val legend = mBarChat.legend
        legend.isEnabled = false
    }

    override fun initViews() {
        setTitle(getString(R.string.power_title))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is inflated unattached because the fragment framework attaches the returned
        // root itself.
        binding = ManagerDetailsBinding.inflate(inflater, container, false)
        setupView()
        setupListener()
        return binding.root
    }

    private fun setupListener() {
        // Observing with viewLifecycleOwner stops updates when the view is destroyed. A null or
        // empty list is ignored, leaving the chart and list as they were.
        mViewModelPowerManage.powerManageData.observe(viewLifecycleOwner) { list ->
            if (list.isNullOrEmpty()) return@observe
            setupBarChart(list)
            updateStatisticData(getStatisticData(list.first()))
        }
    }

    /**
     * A non-empty list replaces the adapter's rows. An empty one shows the inflated empty-item
     * layout instead.
     */
    private fun updateStatisticData(list: List<PowerStatisticInfo>) {
        if (list.isNotEmpty()) {
            adapter?.setNewData(list)
        } else {
            adapter?.setEmptyView(View.inflate(context, R.layout.recycler_item_empty, null))
        }
    }







    companion object {
        const val TAG = "PowerManageDetail"

        /**
         * Creates the fragment with no arguments; all its data comes from the shared view model.
         */
        fun newInstance() : PowerManageDetail {
            return PowerManageDetail()
        }
    }
}
