/*
 * Holds typed references to the views of the activity_add_mode_time layout, so callers read fields
 * instead of searching by id. Either inflate overload inflates the layout and hands the root to
 * bind. bind looks up seven children, wraps the headBar subtree in a HeaderBarBinding and builds
 * the instance. Callers that already have a view tree can call bind directly, and all fields are
 * set once in the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.R;

import androidx.viewbinding.ViewBindings;

public final class AddModeTimeBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout activeDaysCl;

  @NonNull
  public final TextView activeDaysTv;

  /**
   * This is a nested binding rather than a view: bind passes the child found under R.id.headBar to
   * HeaderBarBinding.bind, so that child's own views are reached through this object.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView text1;

  @NonNull
  public final ConstraintLayout timeRangeCl;

  @NonNull
  public final TextView timeRangeTv;

  public AddModeTimeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activeDaysCl, @NonNull TextView activeDaysTv,
      @NonNull HeaderBarBinding headBar, @NonNull TextView text, @NonNull TextView text1,
      @NonNull ConstraintLayout timeRangeCl, @NonNull TextView timeRangeTv) {
    this.rootView = rootView;
    this.activeDaysCl = activeDaysCl;
    this.activeDaysTv = activeDaysTv;
    this.headBar = headBar;
    this.text = text;
    this.text1 = text1;
    this.timeRangeCl = timeRangeCl;
    this.timeRangeTv = timeRangeTv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddModeTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddModeTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true, so inflate returns the layout
    // root and parent only supplies layout params; addView does the attaching, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_add_mode_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddModeTimeBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its id.
    int id;
    // Each failed lookup jumps straight to the error code below, with id still holding the id just
    // tried; reaching the return inside means every child was found.
    missingId: {
      id = R.id.activeDaysCl;
      ConstraintLayout activeDaysCl = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (activeDaysCl == null) {
        break missingId;
      }

      id = R.id.activeDaysTv;
      TextView activeDaysTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (activeDaysTv == null) {
        break missingId;
      }

      id = R.id.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = R.id.text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.timeRangeCl;
      ConstraintLayout timeRangeCl = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (timeRangeCl == null) {
        break missingId;
      }

      id = R.id.timeRangeTv;
      TextView timeRangeTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timeRangeTv == null) {
        break missingId;
      }

      // The root is cast only after all children are found, so a root that is not a
      // ConstraintLayout throws ClassCastException rather than the missing-view error.
      return new AddModeTimeBinding((ConstraintLayout) rootView, activeDaysCl, activeDaysTv,
          binding_headBar, text, text1, timeRangeCl, timeRangeTv);
    }
    // Example: if timeRangeCl is absent, id was last set to R.id.timeRangeCl, and getResourceName
    // renders it as package:type/name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
