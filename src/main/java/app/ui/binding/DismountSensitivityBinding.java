/*
 * Provides typed access to the views of LayoutResources.fragment_dismount_sensitivity. inflate
 * builds the tree and calls bind, which looks up nine required children by id in a fixed order.
 * They are a ConstraintLayout group, five ImageViews level1Iv to level5Iv, a plain View, a
 * TextView, and a navigation bar view that is wrapped in a NavigationBarBinding. The resulting
 * instance keeps those references plus the root; nothing here changes their state. A missing child
 * stops bind with a NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class DismountSensitivityBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout detectionSensitivityVg;

  /**
   * level1Iv to level5Iv are separate fields, and bind resolves each from its own id. A layout
   * holding only four of them fails at the first one missing.
   */
  @NonNull
  public final ImageView level1Iv;

  @NonNull
  public final ImageView level2Iv;

  @NonNull
  public final ImageView level3Iv;

  @NonNull
  public final ImageView level4Iv;

  @NonNull
  public final ImageView level5Iv;

  /**
   * This field is typed only as View because bind does not cast it, so any widget with id line_v
   * is accepted.
   */
  @NonNull
  public final View lineV;

  @NonNull
  public final TextView lowTv;

  /**
   * Holds the binding of the included navigation bar, not the bar's view itself.
   */
  @NonNull
  public final NavigationBarBinding navigationBar;

  public DismountSensitivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout detectionSensitivityVg, @NonNull ImageView level1Iv,
      @NonNull ImageView level2Iv, @NonNull ImageView level3Iv, @NonNull ImageView level4Iv,
      @NonNull ImageView level5Iv, @NonNull View lineV, @NonNull TextView lowTv,
      @NonNull NavigationBarBinding navigationBar) {
    this.rootView = rootView;
    this.detectionSensitivityVg = detectionSensitivityVg;
    this.level1Iv = level1Iv;
    this.level2Iv = level2Iv;
    this.level3Iv = level3Iv;
    this.level4Iv = level4Iv;
    this.level5Iv = level5Iv;
    this.lineV = lineV;
    this.lowTv = lowTv;
    this.navigationBar = navigationBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DismountSensitivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching happens below when attachToParent is
    // true, which needs parent to be non-null.
    View root = inflater.inflate(LayoutResources.fragment_dismount_sensitivity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DismountSensitivityBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    // id is overwritten before each of the nine lookups, so at a break it always names the first
    // child that could not be found.
    missingId: {
      id = ViewIds.detection_sensitivity_vg;
      ConstraintLayout detectionSensitivityVg = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (detectionSensitivityVg == null) {
        break missingId;
      }

      id = ViewIds.level_1_iv;
      ImageView level1Iv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (level1Iv == null) {
        break missingId;
      }

      id = ViewIds.level_2_iv;
      ImageView level2Iv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (level2Iv == null) {
        break missingId;
      }

      id = ViewIds.level_3_iv;
      ImageView level3Iv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (level3Iv == null) {
        break missingId;
      }

      id = ViewIds.level_4_iv;
      ImageView level4Iv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (level4Iv == null) {
        break missingId;
      }

      id = ViewIds.level_5_iv;
      ImageView level5Iv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (level5Iv == null) {
        break missingId;
      }

      id = ViewIds.line_v;
      // Unlike the neighbouring lookups this one has no cast, so this step can only fail because
      // the view is absent.
      View lineV = ViewBindings.findChildViewById(rootView, id);
      if (lineV == null) {
        break missingId;
      }

      id = ViewIds.low_tv;
      TextView lowTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lowTv == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // If NavigationBarBinding.bind throws, that happens only after every other lookup here has
      // succeeded, because the navigation bar is resolved last.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      return new DismountSensitivityBinding((ConstraintLayout) rootView, detectionSensitivityVg,
          level1Iv, level2Iv, level3Iv, level4Iv, level5Iv, lineV, lowTv, binding_navigationBar);
    }
    // This line is reached only through a break. For example, if level_3_iv is absent, id equals
    // ViewIds.level_3_iv and the message carries that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
