/*
 * Gives typed access to the views of one screen layout: two image buttons, a control container, a
 * title, a DetectionPlayerView, a CustomViewRegion, and a nested navigation bar binding. inflate
 * builds the tree from LayoutResources.fragment_detection_zone_setting and passes it to bind. bind
 * checks the ids one at a time and constructs the binding only when all of them resolve. Otherwise
 * it throws a NullPointerException that names the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.widget.CustomViewRegion;
import com.belvivik.android.store.widget.DetectionPlayerView;

public final class DetectionZoneSettingBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView addButton;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final ConstraintLayout controlView;

  @NonNull
  public final NavigationBarBinding navigationBar;

  @NonNull
  public final DetectionPlayerView playerView;

  @NonNull
  public final CustomViewRegion regionView;

  @NonNull
  public final TextView titleText;

  /**
   * Parameter order matches the argument order used in bind; addButton and clearButton share a
   * type, so swapping them would compile silently.
   */
  public DetectionZoneSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addButton, @NonNull ImageView clearButton,
      @NonNull ConstraintLayout controlView, @NonNull NavigationBarBinding navigationBar,
      @NonNull DetectionPlayerView playerView, @NonNull CustomViewRegion regionView,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.clearButton = clearButton;
    this.controlView = controlView;
    this.navigationBar = navigationBar;
    this.playerView = playerView;
    this.regionView = regionView;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetectionZoneSettingBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps root as the inflated layout and still gives
    // it layout params for that parent; attachToParent then decides whether to add it.
    View root = inflater.inflate(LayoutResources.fragment_detection_zone_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetectionZoneSettingBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup below sets id before searching, so when a break jumps out of this block, id
    // names the view that was missing.
    missingId: {
      id = ViewIds.add_btn;
      ImageView addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = ViewIds.clear_btn;
      ImageView clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = ViewIds.control_view;
      ConstraintLayout controlView = ViewBindings.findChildViewById(rootView, id);
      if (controlView == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // The navigation bar is a nested layout; its view is wrapped by NavigationBarBinding.bind
      // before the remaining lookups run.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.player_view;
      // findChildViewById is generic, so the result is cast to the declared type on assignment; a
      // view with this id of another class raises ClassCastException rather than returning null.
      DetectionPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = ViewIds.region_view;
      CustomViewRegion regionView = ViewBindings.findChildViewById(rootView, id);
      if (regionView == null) {
        break missingId;
      }

      id = ViewIds.title_tv;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root itself is cast to ConstraintLayout only here, after every child lookup has
      // succeeded.
      return new DetectionZoneSettingBinding((ConstraintLayout) rootView, addButton, clearButton,
          controlView, binding_navigationBar, playerView, regionView, titleText);
    }
    // Only the first missing id is reported, e.g. add_btn when both add_btn and region_view are
    // absent, because the lookups stop at the first break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
