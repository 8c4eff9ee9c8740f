/*
 * A View that keeps its on and enabled flags in its own public fields, and the setters only assign
 * those fields.
 */
package com.belvivik.android.wuuklib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import listener.OnToggledListener;

public class ToggleableView extends View {
    public boolean on;
    public boolean enabled;

    public ToggleableView(Context context) {
        super(context);
    }

    public ToggleableView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToggleableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Only assigns the field: nothing is redrawn and no listener is told.
     */
    public void setOn(boolean on) {
        this.on = on;
    }

    public void setOnToggledListener(OnToggledListener l) {
        // The listener is not stored.
    }
}
