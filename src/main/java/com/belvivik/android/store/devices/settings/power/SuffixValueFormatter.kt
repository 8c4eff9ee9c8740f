/*
 * Formats chart numbers as whole numbers with grouping, appending suffix to positive Y-axis labels
 * and to every value label.
 */
package com.belvivik.android.store.devices.settings.power

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.DecimalFormat

class SuffixValueFormatter(val suffix: String) : ValueFormatter() {

    /**
     * No fraction digits are kept, and the default half-even rounding turns 1234.5 into "1,234".
     */
    private val decimalFormat = DecimalFormat("###,###,###,##0")

    override fun getAxisLabel(value: Float, axis: AxisBase): String {
        return if (axis is XAxis) {
            decimalFormat.format(value)
        } else {
            // Zero and negative Y labels get no suffix, so the origin reads just "0".
            if (value > 0) {
                decimalFormat.format(value) + suffix
            } else {
                decimalFormat.format(value)
            }
        }
    }

    override fun getFormattedValue(value: Float): String {
        return decimalFormat.format(value) + suffix
    }
}
