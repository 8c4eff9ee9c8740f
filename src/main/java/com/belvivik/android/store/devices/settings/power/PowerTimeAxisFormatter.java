/*
 * Chart axis formatter that turns an x value into a label by indexing a list of
 * PowerManagementInfo entries and asking that entry for its timestamp label.
 */
package com.belvivik.android.store.devices.settings.power;

import com.belvivik.android.store.model.bean.PowerManagementInfo;

import java.util.List;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

public final class PowerTimeAxisFormatter extends ValueFormatter {
    public final List timestamps;

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        // The float is truncated toward zero, so 2.7 reads entry 2; a null list or an index
        // outside the list yields an empty label.
        int i = (int) value;
        List list = this.timestamps;
        return (list == null || i < 0 || i >= list.size()) ? "" : ((PowerManagementInfo) this.timestamps.get(i)).timestampLabel();
    }

    public PowerTimeAxisFormatter(List list) {
        this.timestamps = list;
    }
}
