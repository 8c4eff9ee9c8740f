/*
 * Holds the views of a settings layout: a navigation bar, a text label, a SwitchCompat and a
 * ConstraintLayout group under a ConstraintLayout root. inflate creates the tree from its layout
 * resource and passes it to bind. bind finds each child by id in a fixed order, wraps the
 * navigation bar in its own NavigationBarBinding, and throws naming the first id that has no view.
 * There is no single-argument inflate here, so callers pass a parent, or null, and the attach
 * flag.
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

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class FragmentCloudStorageSettingBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A nested binding, so the navigation bar's children come from its fields rather than from
   * lookups on this root.
   */
  @NonNull
  public final NavigationBarBinding navigationBar;

  @NonNull
  public final SwitchCompat optionSw;

  @NonNull
  public final TextView optionTv;

  /**
   * optionVg is a separate ConstraintLayout found below the root, not the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout optionVg;

  public FragmentCloudStorageSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull NavigationBarBinding navigationBar, @NonNull SwitchCompat optionSw,
      @NonNull TextView optionTv, @NonNull ConstraintLayout optionVg) {
    this.rootView = rootView;
    this.navigationBar = navigationBar;
    this.optionSw = optionSw;
    this.optionTv = optionTv;
    this.optionVg = optionVg;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static FragmentCloudStorageSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the returned view is the layout's root, and the parent only supplies
    // layout parameters; attachToParent true needs a non-null parent.
    View root = inflater.inflate(LayoutResources.fragment_cloud_storage_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCloudStorageSettingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // The nested bind can throw for views inside the navigation bar before option_sw is looked
      // up.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.option_sw;
      SwitchCompat optionSw = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (optionSw == null) {
        break missingId;
      }

      id = ViewIds.option_tv;
      TextView optionTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (optionTv == null) {
        break missingId;
      }

      id = ViewIds.option_vg;
      ConstraintLayout optionVg = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (optionVg == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all four lookups pass.
      return new FragmentCloudStorageSettingBinding((ConstraintLayout) rootView,
          binding_navigationBar, optionSw, optionTv, optionVg);
    }
    // If the break left id at option_tv, for example, the message ends with that id's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
