/*
 * Binds the views of the dismount alert settings layout: an alert switch with its label and row, a
 * Lottie animation view, body and subtitle texts, an arrow image, a sensitivity row with its
 * label, and an embedded navigation bar. inflate creates the layout and passes it to bind. bind
 * looks up each child by id, casts it, and wraps the navigation bar in NavigationBarBinding before
 * building the binding. If any lookup fails, it throws a NullPointerException naming that view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class DismountAlertSettingBinding {
  @NonNull
  public final SwitchCompat alertSwitch;

  @NonNull
  public final TextView alertText;

  @NonNull
  public final ConstraintLayout alertLayout;

  @NonNull
  public final LottieAnimationView animView;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final ImageView dismountArrow;

  @NonNull
  public final TextView dismountSubtitle;

  @NonNull
  public final NavigationBarBinding navigationBar;

  @NonNull
  public final TextView sensitivityText;

  @NonNull
  public final ConstraintLayout sensitivityLayout;

  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Stores the root and the ten children as given, without checks; bind verifies them first.
   */
  public DismountAlertSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchCompat alertSwitch, @NonNull TextView alertText,
      @NonNull ConstraintLayout alertLayout, @NonNull LottieAnimationView animView,
      @NonNull TextView bodyText, @NonNull ImageView dismountArrow,
      @NonNull TextView dismountSubtitle, @NonNull NavigationBarBinding navigationBar,
      @NonNull TextView sensitivityText, @NonNull ConstraintLayout sensitivityLayout) {
    this.rootView = rootView;
    this.alertSwitch = alertSwitch;
    this.alertText = alertText;
    this.alertLayout = alertLayout;
    this.animView = animView;
    this.bodyText = bodyText;
    this.dismountArrow = dismountArrow;
    this.dismountSubtitle = dismountSubtitle;
    this.navigationBar = navigationBar;
    this.sensitivityText = sensitivityText;
    this.sensitivityLayout = sensitivityLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DismountAlertSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and attaches manually afterwards; attachToParent true with
    // a null parent throws at addView.
    View root = inflater.inflate(LayoutResources.fragment_dismount_alert_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DismountAlertSettingBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one is reported by resource name.
    int id;
    // A failed lookup breaks out of this block, and id then holds the id that was not found.
    missingId: {
      id = ViewIds.alert_sw;
      SwitchCompat alertSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (alertSwitch == null) {
        break missingId;
      }

      id = ViewIds.alert_tv;
      TextView alertText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alertText == null) {
        break missingId;
      }

      id = ViewIds.alert_vg;
      ConstraintLayout alertLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (alertLayout == null) {
        break missingId;
      }

      id = ViewIds.anim_view;
      // anim_view must be a LottieAnimationView in the layout; a plain view with this id passes
      // the null check but fails the cast.
      LottieAnimationView animView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (animView == null) {
        break missingId;
      }

      id = ViewIds.body_tv;
      TextView bodyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = ViewIds.dismount_arrow;
      ImageView dismountArrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dismountArrow == null) {
        break missingId;
      }

      id = ViewIds.dismount_subtitle;
      TextView dismountSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dismountSubtitle == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // The navigation bar is found as a plain View, and its inner children are resolved by
      // NavigationBarBinding.bind before the sensitivity lookups run.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.sensitivity_tv;
      TextView sensitivityText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sensitivityText == null) {
        break missingId;
      }

      id = ViewIds.sensitivity_vg;
      ConstraintLayout sensitivityLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (sensitivityLayout == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root must be a ConstraintLayout or this cast
      // throws.
      return new DismountAlertSettingBinding((ConstraintLayout) rootView, alertSwitch, alertText,
          alertLayout, animView, bodyText, dismountArrow, dismountSubtitle, binding_navigationBar,
          sensitivityText, sensitivityLayout);
    }
    // Converts the failed id into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
