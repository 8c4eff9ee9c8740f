package com.belvivik.android.store.devices.settings.power

import com.github.mikephil.charting.components.XAxis
import java.text.DecimalFormat
import r4.a_2
import t4.c_2

class SuffixValueFormatter(val suffix: String) : c_2() {

    /**
     * Groups thousands with no fraction digits, e.g. 1234.6 gives "1,235".
     */
    private val decimalFormat = DecimalFormat("###,###,###,##0")

    /**
     * X-axis labels never carry the suffix; on the other axis, zero and negative values print
     * bare.
     */
    override fun a(value: Float, axis: a_2): String {
        return if (axis is XAxis) {
            decimalFormat.format(value)
        } else {
            if (value > 0) {
                decimalFormat.format(value) + suffix
            } else {
                decimalFormat.format(value)
            }
        }
    }

    /**
     * Always appends the suffix, whatever the sign.
     */
    override fun d(value: Float): String {
        return decimalFormat.format(value) + suffix
    }
}
