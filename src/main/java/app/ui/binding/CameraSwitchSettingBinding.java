/*
 * Exposes the fragment_setting_camera_switch layout through typed fields: a tip text, a
 * NavigationBarBinding for the navigation_bar subtree, and an option row made of a container, a
 * label and a SwitchCompat. inflate creates the tree and forwards its root to bind. bind resolves
 * the five children and builds the holder, or throws naming the first missing id.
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

import com.belvivik.android.store.R;

import androidx.viewbinding.ViewBindings;

public final class CameraSwitchSettingBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView modeTip;

  /**
   * This is a nested binding: bind hands the found navigation_bar view to
   * NavigationBarBinding.bind rather than storing the raw view.
   */
  @NonNull
  public final NavigationBarBinding navigationBar;

  @NonNull
  public final SwitchCompat optionSw;

  @NonNull
  public final TextView optionTv;

  @NonNull
  public final ConstraintLayout optionVg;

  public CameraSwitchSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView modeTip, @NonNull NavigationBarBinding navigationBar,
      @NonNull SwitchCompat optionSw, @NonNull TextView optionTv,
      @NonNull ConstraintLayout optionVg) {
    this.rootView = rootView;
    this.modeTip = modeTip;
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
  public static CameraSwitchSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the result is the layout root and parent, if given, only shapes
    // layout params. addView below needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_setting_camera_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraSwitchSettingBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its id.
    int id;
    missingId: {
      id = R.id.mode_tip;
      TextView modeTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (modeTip == null) {
        break missingId;
      }

      id = R.id.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = R.id.option_sw;
      // The cast requires the R.id.option_sw view to be a SwitchCompat; another widget type throws
      // ClassCastException instead of the missing-view message.
      SwitchCompat optionSw = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (optionSw == null) {
        break missingId;
      }

      id = R.id.option_tv;
      TextView optionTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (optionTv == null) {
        break missingId;
      }

      id = R.id.option_vg;
      ConstraintLayout optionVg = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (optionVg == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout only here, after all five children were found.
      return new CameraSwitchSettingBinding((ConstraintLayout) rootView, modeTip,
          binding_navigationBar, optionSw, optionTv, optionVg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
