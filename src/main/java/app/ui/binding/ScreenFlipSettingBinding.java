/*
 * Gives typed access to a settings screen with one option row: an included navigation bar, a
 * switch, its label and the row container. inflate creates the tree and calls bind. bind resolves
 * the four children in order and either returns a fully populated binding or throws, naming the
 * first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class ScreenFlipSettingBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A nested binding built from the included navigation bar view, not the view itself.
   */
  @NonNull
  public final NavigationBarBinding navigationBar;

  /**
   * Typed as SwitchCompat, so a child with this id must be that class or a subclass, or bind
   * throws ClassCastException.
   */
  @NonNull
  public final SwitchCompat optionSw;

  @NonNull
  public final TextView optionTv;

  @NonNull
  public final ConstraintLayout optionVg;

  public ScreenFlipSettingBinding(@NonNull ConstraintLayout rootView,
                                  @NonNull NavigationBarBinding navigationBar,
                                  @NonNull SwitchCompat optionSw, @NonNull TextView optionTv,
                                  @NonNull ConstraintLayout optionVg) {
    this.rootView = rootView;
    this.navigationBar = navigationBar;
    this.optionSw = optionSw;
    this.optionTv = optionTv;
    this.optionVg = optionVg;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenFlipSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; parent only provides layout parameters, and attaching
    // happens through addView when requested.
    View root = inflater.inflate(com.belvivik.android.store.LayoutResources.fragment_screen_flip_setting, parent, false);
    // A null parent with attachToParent true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenFlipSettingBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view so its id can be reported.
    int id;
    missingId: {
      id = com.belvivik.android.store.ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // Reached only once the include is found, so the nested bind always receives a non-null
      // view.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = com.belvivik.android.store.ViewIds.option_sw;
      SwitchCompat optionSw = ViewBindings.findChildViewById(rootView, id);
      if (optionSw == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.option_tv;
      TextView optionTv = ViewBindings.findChildViewById(rootView, id);
      if (optionTv == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.option_vg;
      ConstraintLayout optionVg = ViewBindings.findChildViewById(rootView, id);
      if (optionVg == null) {
        break missingId;
      }

      // The root view must be a ConstraintLayout for this cast to succeed.
      return new ScreenFlipSettingBinding((ConstraintLayout) rootView, binding_navigationBar,
          optionSw, optionTv, optionVg);
    }
    // For example, if the navigation bar and option_sw resolve but option_tv is absent, the
    // message names option_tv and option_vg is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
