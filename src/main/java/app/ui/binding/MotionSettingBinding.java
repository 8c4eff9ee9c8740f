/*
 * Gives one object holding the views of a motion setting screen, so callers touch them through
 * fields instead of repeated lookups. inflate creates the tree from
 * LayoutResources.fragment_motion_setting_ba530 and sends its root to bind; bind finds each child
 * by id in a fixed order, turns the navigation bar view into a NavigationBarBinding, and
 * constructs the instance only after every lookup has returned a view. A missing view ends bind
 * with an exception that names it. The fields are final, so an instance stays tied to the tree it
 * was bound to.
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

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

public final class MotionSettingBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout detectionZoneItem;

  @NonNull
  public final TextView detectionZoneTv;

  @NonNull
  public final ConstraintLayout motionItem;

  @NonNull
  public final ConstraintLayout motionLayout;

  /**
   * Typed as SwitchCompat, so the view under motionSw must be that class or a subclass for bind to
   * succeed.
   */
  @NonNull
  public final SwitchCompat motionSw;

  @NonNull
  public final TextView motionTv;

  /**
   * Holds the binding made from the navigation bar view, not the view itself.
   */
  @NonNull
  public final NavigationBarBinding navigationBar;

  @NonNull
  public final ImageView sensitivityArrow;

  @NonNull
  public final ConstraintLayout sensitivityItem;

  @NonNull
  public final TextView sensitivityTv;

  @NonNull
  public final TextView subtitleTv;

  /**
   * Assigns the arguments as given; the non-null guarantees come from bind, which reaches this
   * constructor only when no lookup returned null.
   */
  public MotionSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout detectionZoneItem, @NonNull TextView detectionZoneTv,
      @NonNull ConstraintLayout motionItem, @NonNull ConstraintLayout motionLayout,
      @NonNull SwitchCompat motionSw, @NonNull TextView motionTv,
      @NonNull NavigationBarBinding navigationBar, @NonNull ImageView sensitivityArrow,
      @NonNull ConstraintLayout sensitivityItem, @NonNull TextView sensitivityTv,
      @NonNull TextView subtitleTv) {
    this.rootView = rootView;
    this.detectionZoneItem = detectionZoneItem;
    this.detectionZoneTv = detectionZoneTv;
    this.motionItem = motionItem;
    this.motionLayout = motionLayout;
    this.motionSw = motionSw;
    this.motionTv = motionTv;
    this.navigationBar = navigationBar;
    this.sensitivityArrow = sensitivityArrow;
    this.sensitivityItem = sensitivityItem;
    this.sensitivityTv = sensitivityTv;
    this.subtitleTv = subtitleTv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same instance stored in rootView.
    return rootView;
  }

  @NonNull
  public static MotionSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false the call returns this layout's root rather than parent, while parent can still
    // shape its layout parameters; the attach step follows so bind receives that root either way.
    View root = inflater.inflate(LayoutResources.fragment_motion_setting_ba530, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MotionSettingBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a failure can report the missing view.
    int id;
    // Any null lookup breaks out of this block to the error lines, so the return inside is reached
    // only when all eleven lookups succeed; id keeps the last one tried, which is the first one
    // missing, e.g. motion_layout when it and subtitle_tv are both absent.
    missingId: {
      id = ViewIds.detection_zone_item;
      ConstraintLayout detectionZoneItem = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (detectionZoneItem == null) {
        break missingId;
      }

      id = ViewIds.detection_zone_tv;
      TextView detectionZoneTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (detectionZoneTv == null) {
        break missingId;
      }

      id = ViewIds.motionItem;
      ConstraintLayout motionItem = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (motionItem == null) {
        break missingId;
      }

      id = ViewIds.motion_layout;
      ConstraintLayout motionLayout = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (motionLayout == null) {
        break missingId;
      }

      id = ViewIds.motionSw;
      // A view with this id that is not a SwitchCompat fails this cast with ClassCastException,
      // which bypasses the missing-view message.
      SwitchCompat motionSw = (SwitchCompat) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (motionSw == null) {
        break missingId;
      }

      id = ViewIds.motionTv;
      TextView motionTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (motionTv == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      // Left as a plain View since it is only passed on to NavigationBarBinding.bind.
      View navigationBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // Built before the remaining lookups, so if one of them then fails this nested binding is
      // simply discarded with the exception.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.sensitivityArrow;
      ImageView sensitivityArrow = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (sensitivityArrow == null) {
        break missingId;
      }

      id = ViewIds.sensitivityItem;
      ConstraintLayout sensitivityItem = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (sensitivityItem == null) {
        break missingId;
      }

      id = ViewIds.sensitivityTv;
      TextView sensitivityTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (sensitivityTv == null) {
        break missingId;
      }

      id = ViewIds.subtitle_tv;
      TextView subtitleTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (subtitleTv == null) {
        break missingId;
      }

      // This cast needs the bound root to be a ConstraintLayout; any other root type throws here
      // after every lookup succeeded.
      return new MotionSettingBinding((ConstraintLayout) rootView, detectionZoneItem,
          detectionZoneTv, motionItem, motionLayout, motionSw, motionTv, binding_navigationBar,
          sensitivityArrow, sensitivityItem, sensitivityTv, subtitleTv);
    }
    // getResourceName maps the numeric id back to its full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
