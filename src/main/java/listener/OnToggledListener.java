package listener;

import com.belvivik.android.wuuklib.widget.ToggleableView;

/**
 * Told when a ToggleableView is switched on or off.
 */
public interface OnToggledListener {
    void onSwitched(ToggleableView toggleableView, boolean isOn);
}
