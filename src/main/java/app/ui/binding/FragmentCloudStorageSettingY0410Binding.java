/*
 * Holds the views of a settings layout with a navigation bar, four text views, a trial view typed
 * as TextView, and a ConstraintLayout group under a ConstraintLayout root. inflate creates the
 * tree and passes it to bind. bind checks its seven ids in a fixed order and wraps navigation_bar
 * in a NavigationBarBinding. It builds the holder only when every id resolves; otherwise it throws
 * with the resource name of the first id that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class FragmentCloudStorageSettingY0410Binding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView dateTv;

  @NonNull
  public final TextView hintTv;

  @NonNull
  public final NavigationBarBinding navigationBar;

  @NonNull
  public final ConstraintLayout optionVg;

  @NonNull
  public final TextView stateTv;

  @NonNull
  public final TextView titleTv;

  /**
   * Typed as TextView, so the cast in bind accepts any TextView subclass with that id, including a
   * Button.
   */
  @NonNull
  public final TextView trialBtn;

  /**
   * Five parameters share the type TextView, so passing two of them in swapped order compiles and
   * assigns the wrong view to each field.
   */
  public FragmentCloudStorageSettingY0410Binding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dateTv, @NonNull TextView hintTv,
      @NonNull NavigationBarBinding navigationBar, @NonNull ConstraintLayout optionVg,
      @NonNull TextView stateTv, @NonNull TextView titleTv, @NonNull TextView trialBtn) {
    this.rootView = rootView;
    this.dateTv = dateTv;
    this.hintTv = hintTv;
    this.navigationBar = navigationBar;
    this.optionVg = optionVg;
    this.stateTv = stateTv;
    this.titleTv = titleTv;
    this.trialBtn = trialBtn;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static FragmentCloudStorageSettingY0410Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false here, with the add done below when asked, so the returned root is the layout
    // itself; attachToParent true needs a non-null parent.
    View root = inflater.inflate(LayoutResources.fragment_cloud_storage_setting_y0410, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCloudStorageSettingY0410Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Worked case: if date_tv and hintTv resolve but navigation_bar does not, id equals
    // navigation_bar at the break, and NavigationBarBinding.bind and the later lookups never run.
    missingId: {
      id = ViewIds.date_tv;
      TextView dateTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dateTv == null) {
        break missingId;
      }

      id = ViewIds.hintTv;
      TextView hintTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hintTv == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // Binds the navigation bar's own children; this runs before option_vg and the ids after it
      // are checked.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.option_vg;
      ConstraintLayout optionVg = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (optionVg == null) {
        break missingId;
      }

      id = ViewIds.state_tv;
      TextView stateTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stateTv == null) {
        break missingId;
      }

      id = ViewIds.title_tv;
      TextView titleTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = ViewIds.trial_btn;
      TextView trialBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (trialBtn == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only once all seven lookups have passed.
      return new FragmentCloudStorageSettingY0410Binding((ConstraintLayout) rootView, dateTv,
          hintTv, binding_navigationBar, optionVg, stateTv, titleTv, trialBtn);
    }
    // The message carries the resource name rather than the number, so a log shows which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
