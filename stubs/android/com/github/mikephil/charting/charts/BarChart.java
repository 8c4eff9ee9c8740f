// Stand-in for MPAndroidChart BarChart: a canvas bar chart that draws the BarData's entries with a left
// value axis, x labels, value texts and the highlighted bar, and reports taps on bars to its
// OnChartValueSelectedListener. No zoom, markers, legend or description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class BarChart extends View {
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData mData;
    private Highlight mHighlight;
    private OnChartValueSelectedListener mListener;
    private boolean mScaleEnabled = true, mDrawGridBackground, mDrawBarShadow, mDrawValueAboveBar = true, mDrawMarkers = true;
    // chart area and value ranges of the last draw, used to map taps back to x values
    private float mLeft, mRight, mXMin, mXMax;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    /**
     * This stub hands out the right axis for its settings but never draws it, whereas
     * MPAndroidChart's BarChart draws a right axis by default.
     */
    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mListener = l;
    }

    /**
     * The flag is stored but never read here, so the chart never zooms, unlike MPAndroidChart,
     * where true allows pinch and double-tap scaling.
     */
    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setDrawMarkers(boolean enabled) {
        mDrawMarkers = enabled;
    }

    /** Highlights the bar at x in data set dataSetIndex and tells the listener; no such bar clears it. */
    public void highlightValue(float x, int dataSetIndex) {
        BarEntry entry = null;
        if (mData != null && dataSetIndex >= 0 && dataSetIndex < mData.getDataSets().size()) {
            for (BarEntry e : mData.getDataSets().get(dataSetIndex).getValues()) if (e.getX() == x) entry = e;
        }
        mHighlight = entry == null ? null : new Highlight(entry.getX(), entry.getY(), dataSetIndex);
        if (mListener != null) {
            if (entry == null) mListener.onNothingSelected();
            else mListener.onValueSelected(entry, mHighlight);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || !isEnabled()) return false;
        // Tapping the bar that is already highlighted highlights it again here, whereas
        // MPAndroidChart's tap handling clears the highlight in that case and reports
        // onNothingSelected.
        if (event.getAction() == MotionEvent.ACTION_UP && mRight > mLeft) {
            float x = mXMin + (event.getX() - mLeft) / (mRight - mLeft) * (mXMax - mXMin);
            float half = mData.getBarWidth() / 2f;
            for (int i = 0; i < mData.getDataSets().size(); i++) {
                for (BarEntry e : mData.getDataSets().get(i).getValues()) {
                    if (Math.abs(e.getX() - x) <= half) {
                        highlightValue(e.getX(), i);
                        performClick();
                        return true;
                    }
                }
            }
            highlightValue(Float.NaN, -1);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSets().isEmpty()) return;
        float density = getResources().getDisplayMetrics().density;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0f, yMax = 0f;
        for (BarDataSet set : mData.getDataSets())
            for (BarEntry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        if (xMin > xMax) return;
        if (mAxisLeft.getAxisMinimum() != null) yMin = mAxisLeft.getAxisMinimum();
        float range = yMax - yMin == 0f ? 1f : yMax - yMin;
        float yTop = yMax + range * mAxisLeft.getSpaceTop() / 100f;
        mXMin = xMin - 0.5f;
        mXMax = xMax + 0.5f;

        mPaint.setTextSize(10f * density);
        float textHeight = mPaint.getFontSpacing();
        float labelWidth = 0f;
        int labels = mAxisLeft.getLabelCount();
        String[] yLabels = new String[labels];
        for (int i = 0; i < labels; i++) {
            yLabels[i] = mAxisLeft.getValueFormatter().getAxisLabel(yMin + (yTop - yMin) * i / (labels - 1), mAxisLeft);
            labelWidth = Math.max(labelWidth, mPaint.measureText(yLabels[i]));
        }
        // Every position but TOP counts as bottom here, so BOTH_SIDED draws labels below only and
        // TOP_INSIDE and BOTTOM_INSIDE draw them below the chart, whereas MPAndroidChart draws
        // BOTH_SIDED on both sides and the INSIDE positions inside the chart area.
        boolean xBottom = mXAxis.getPosition() != XAxis.XAxisPosition.TOP;
        // The left axis's label position is never read, so INSIDE_CHART labels are still drawn
        // outside on the left, unlike MPAndroidChart.
        mLeft = getPaddingLeft() + (mAxisLeft.isEnabled() ? labelWidth + 6f * density : 4f * density);
        mRight = getWidth() - getPaddingRight() - 4f * density;
        float top = getPaddingTop() + (mXAxis.isEnabled() && !xBottom ? textHeight : 0f) + mData.getValueTextSize() * density + 4f * density;
        float bottom = getHeight() - getPaddingBottom() - (mXAxis.isEnabled() && xBottom ? textHeight + 4f * density : 4f * density);
        if (mRight <= mLeft || bottom <= top) return;
        float xScale = (mRight - mLeft) / (mXMax - mXMin), yScale = (bottom - top) / (yTop - yMin);

        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mLeft, top, mRight, bottom, mPaint);
        }
        if (mAxisLeft.isEnabled()) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < labels; i++) {
                float y = bottom - (bottom - top) * i / (labels - 1);
                mPaint.setColor(Color.GRAY);
                canvas.drawText(yLabels[i], mLeft - 4f * density, y + textHeight / 3f, mPaint);
                if (mAxisLeft.isDrawGridLinesEnabled()) {
                    mPaint.setColor(Color.LTGRAY);
                    canvas.drawLine(mLeft, y, mRight, y, mPaint);
                }
            }
        }
        float base = bottom - (Math.max(0f, yMin) - yMin) * yScale;
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            BarDataSet set = mData.getDataSets().get(s);
            int count = set.getValues().size();
            // X labels come from the entries themselves, every step-th entry of each data set, not
            // from evenly spaced axis values as in MPAndroidChart.
            int step = Math.max(1, (int) Math.ceil(count / (double) mXAxis.getLabelCount()));
            for (int i = 0; i < count; i++) {
                BarEntry e = set.getValues().get(i);
                float cx = mLeft + (e.getX() - mXMin) * xScale, half = mData.getBarWidth() / 2f * xScale;
                float y = bottom - (e.getY() - yMin) * yScale;
                if (mDrawBarShadow) {
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(cx - half, top, cx + half, bottom, mPaint);
                }
                mPaint.setColor(set.getColor());
                canvas.drawRect(cx - half, Math.min(y, base), cx + half, Math.max(y, base), mPaint);
                if (mHighlight != null && mHighlight.getDataSetIndex() == s && mHighlight.getX() == e.getX()) {
                    mPaint.setColor(set.getHighLightColor());
                    mPaint.setAlpha(set.getHighLightAlpha());
                    canvas.drawRect(cx - half, Math.min(y, base), cx + half, Math.max(y, base), mPaint);
                    mPaint.setAlpha(255);
                }
                mPaint.setTextAlign(Paint.Align.CENTER);
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(Color.DKGRAY);
                    mPaint.setTextSize(mData.getValueTextSize() * density);
                    float ty = mDrawValueAboveBar ? Math.min(y, base) - 3f * density : Math.min(y, base) + mPaint.getFontSpacing();
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), cx, ty, mPaint);
                    mPaint.setTextSize(10f * density);
                }
                if (mXAxis.isEnabled() && i % step == 0) {
                    mPaint.setColor(Color.GRAY);
                    String label = mXAxis.getValueFormatter().getAxisLabel(e.getX(), mXAxis);
                    canvas.drawText(label, cx, xBottom ? bottom + textHeight : top - 2f * density, mPaint);
                }
            }
        }
    }
}
