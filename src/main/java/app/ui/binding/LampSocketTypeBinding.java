/*
 * Collects the views of one screen layout into final typed fields: two sets prefixed human and
 * motion, each with a container, a switch image, a title and a tip text, plus two icons, a divider
 * and an included navigation bar. inflate builds the tree and calls bind. bind finds the twelve
 * required children in a fixed order, builds the navigation bar binding from its found view, and
 * constructs the instance only when all are present. The first failing lookup ends the search and
 * its ID is named in the thrown NullPointerException.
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

import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class LampSocketTypeBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageView humanIcon;

  @NonNull
  public final ConstraintLayout lightHumanControl;

  /**
   * Bound as an ImageView, as is lightMotionSw. A view with this ID that is not an ImageView makes
   * bind throw ClassCastException.
   */
  @NonNull
  public final ImageView lightHumanSw;

  @NonNull
  public final TextView lightHumanTip;

  @NonNull
  public final TextView lightHumanTitle;

  @NonNull
  public final ConstraintLayout lightMotionControl;

  /**
   * Held as a plain View because bind applies no cast to it, so any view class with this ID is
   * accepted.
   */
  @NonNull
  public final View lightMotionDivider;

  @NonNull
  public final ImageView lightMotionSw;

  @NonNull
  public final TextView lightMotionTip;

  @NonNull
  public final TextView lightMotionTitle;

  @NonNull
  public final ImageView motionIcon;

  @NonNull
  public final NavigationBarBinding navigationBar;

  /**
   * Assigns each argument to its field without checks; only bind guarantees the non-null values
   * the annotations promise.
   */
  public LampSocketTypeBinding(@NonNull ConstraintLayout root, @NonNull ImageView humanIcon,
      @NonNull ConstraintLayout lightHumanControl, @NonNull ImageView lightHumanSw,
      @NonNull TextView lightHumanTip, @NonNull TextView lightHumanTitle,
      @NonNull ConstraintLayout lightMotionControl, @NonNull View lightMotionDivider,
      @NonNull ImageView lightMotionSw, @NonNull TextView lightMotionTip,
      @NonNull TextView lightMotionTitle, @NonNull ImageView motionIcon,
      @NonNull NavigationBarBinding navigationBar) {
    this.root = root;
    this.humanIcon = humanIcon;
    this.lightHumanControl = lightHumanControl;
    this.lightHumanSw = lightHumanSw;
    this.lightHumanTip = lightHumanTip;
    this.lightHumanTitle = lightHumanTitle;
    this.lightMotionControl = lightMotionControl;
    this.lightMotionDivider = lightMotionDivider;
    this.lightMotionSw = lightMotionSw;
    this.lightMotionTip = lightMotionTip;
    this.lightMotionTitle = lightMotionTitle;
    this.motionIcon = motionIcon;
    this.navigationBar = navigationBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static LampSocketTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters at this point. When attachToParent is true the
    // view is added afterwards with parent.addView, which needs a non-null parent.
    View root = inflater.inflate(com.belvivik.android.store.LayoutResources.fragment_lamp_socket_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LampSocketTypeBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so a break leaves it on the failed ID. For instance,
    // if only light_motion_tip is absent, the first eight lookups pass, the ninth breaks, and the
    // message names light_motion_tip.
    missingId: {
      id = ViewIds.human_icon;
      ImageView humanIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (humanIcon == null) {
        break missingId;
      }

      id = ViewIds.light_human_control;
      ConstraintLayout lightHumanControl = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (lightHumanControl == null) {
        break missingId;
      }

      id = ViewIds.light_human_sw;
      ImageView lightHumanSw = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lightHumanSw == null) {
        break missingId;
      }

      id = ViewIds.light_human_tip;
      TextView lightHumanTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lightHumanTip == null) {
        break missingId;
      }

      id = ViewIds.light_human_title;
      TextView lightHumanTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lightHumanTitle == null) {
        break missingId;
      }

      id = ViewIds.light_motion_control;
      ConstraintLayout lightMotionControl = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (lightMotionControl == null) {
        break missingId;
      }

      id = ViewIds.light_motion_divider;
      View lightMotionDivider = ViewBindings.findChildViewById(rootView, id);
      if (lightMotionDivider == null) {
        break missingId;
      }

      id = ViewIds.light_motion_sw;
      ImageView lightMotionSw = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lightMotionSw == null) {
        break missingId;
      }

      id = ViewIds.light_motion_tip;
      TextView lightMotionTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lightMotionTip == null) {
        break missingId;
      }

      id = ViewIds.light_motion_title;
      TextView lightMotionTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lightMotionTitle == null) {
        break missingId;
      }

      id = ViewIds.motion_icon;
      ImageView motionIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (motionIcon == null) {
        break missingId;
      }

      // The navigation bar is found as a raw view and then handed to NavigationBarBinding.bind.
      // The field holds the resulting binding, not the raw view.
      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      // rootView is cast rather than looked up, so a root that is not a ConstraintLayout throws
      // ClassCastException here even when every child was found.
      return new LampSocketTypeBinding((ConstraintLayout) rootView, humanIcon, lightHumanControl,
          lightHumanSw, lightHumanTip, lightHumanTitle, lightMotionControl, lightMotionDivider,
          lightMotionSw, lightMotionTip, lightMotionTitle, motionIcon, binding_navigationBar);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message. If
    // the ID has no resource entry, it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
