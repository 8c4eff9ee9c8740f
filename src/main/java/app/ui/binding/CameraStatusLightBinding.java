/*
 * Inflates or wraps the layout referenced by LayoutResources.fragment_setting_camera_status_light
 * and gathers its navigation bar, switch, text view and option container into one object of public
 * final fields. inflate creates the root and passes it to bind. bind finds each child by id in a
 * fixed order and wraps the navigation bar in a NavigationBarBinding. It throws a
 * NullPointerException naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class CameraStatusLightBinding {
    public final ConstraintLayout rootLayout;

    public final NavigationBarBinding navigationBar;

    public final SwitchCompat optionSwitch;

    public final TextView optionTv;

    public final ConstraintLayout optionContainer;

    public CameraStatusLightBinding(ConstraintLayout rootLayout,
            NavigationBarBinding navigationBar,
            SwitchCompat optionSwitch,
            TextView optionTv,
            ConstraintLayout optionContainer) {
        this.rootLayout = rootLayout;
        this.navigationBar = navigationBar;
        this.optionSwitch = optionSwitch;
        this.optionTv = optionTv;
        this.optionContainer = optionContainer;
    }

    public ConstraintLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Inflating with attachToRoot false lets parent supply layout parameters without attaching the
     * view. The view is added by hand only when attachToParent is true, so parent may be null only
     * when that flag is false.
     */
    public static CameraStatusLightBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        int resourceId = LayoutResources.fragment_setting_camera_status_light;
        View view = inflater.inflate(resourceId, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static CameraStatusLightBinding bind(View rootView) {
        // Each lookup records its id first, so a missing view can be reported by resource name.
        int id;
        // Any failed lookup breaks out of this labeled block, skipping the return and reaching the
        // throw with id still set to the id that failed.
        missingId: {
            id = ViewIds.navigation_bar;
          View navigationBar = ViewBindings.findChildViewById(rootView, id);
          if (navigationBar == null) {
              break missingId;
          }
          NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

          id = ViewIds.option_sw;
          SwitchCompat optionSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
          if (optionSwitch == null) {
              break missingId;
          }

          id = ViewIds.option_tv;
          TextView optionTv = (TextView) ViewBindings.findChildViewById(rootView, id);
          if (optionTv == null) {
              break missingId;
          }

          id = ViewIds.option_vg;
          ConstraintLayout optionContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
          if (optionContainer == null) {
              break missingId;
          }

          return new CameraStatusLightBinding((ConstraintLayout) rootView, binding_navigationBar,
              optionSwitch, optionTv, optionContainer);
        }
        // Lookups stop at the first miss, so if option_sw and option_tv are both absent, only
        // option_sw's resource name appears in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
