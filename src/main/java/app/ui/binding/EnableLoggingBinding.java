/*
 * Binds the fragment_enable_logging layout: a logging switch, its label, an item container and a
 * nested navigation bar. inflate builds the tree, optionally attaches it, and passes its root to
 * bind. bind resolves each child by id in order and returns them in one object with final fields.
 * When a child is missing, it throws with the resource name of the first one it could not find.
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

public final class EnableLoggingBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final SwitchCompat loggingSw;

  @NonNull
  public final TextView loggingTv;

  @NonNull
  public final ConstraintLayout motionItem;

  /**
   * A nested binding over the navigation-bar subtree, built by NavigationBarBinding.bind rather
   * than held as a raw view.
   */
  @NonNull
  public final NavigationBarBinding navigationBar;

  public EnableLoggingBinding(@NonNull ConstraintLayout root, @NonNull SwitchCompat loggingSw,
      @NonNull TextView loggingTv, @NonNull ConstraintLayout motionItem,
      @NonNull NavigationBarBinding navigationBar) {
    this.root = root;
    this.loggingSw = loggingSw;
    this.loggingTv = loggingTv;
    this.motionItem = motionItem;
    this.navigationBar = navigationBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static EnableLoggingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root the parent's layout params without
    // adding it; adding happens only through addView.
    View root = inflater.inflate(LayoutResources.fragment_enable_logging, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnableLoggingBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = ViewIds.logging_sw;
      SwitchCompat loggingSw = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (loggingSw == null) {
        break missingId;
      }

      id = ViewIds.logging_tv;
      TextView loggingTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loggingTv == null) {
        break missingId;
      }

      id = ViewIds.motion_item;
      ConstraintLayout motionItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (motionItem == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // Runs last, only after the switch, label and item container were all found; anything it
      // throws propagates to the caller unchanged.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      // The cast requires the layout's root view to be a ConstraintLayout.
      return new EnableLoggingBinding((ConstraintLayout) rootView, loggingSw, loggingTv,
          motionItem, binding_navigationBar);
    }
    // id names the lookup that failed; for example, a missing motion_item leaves id at
    // ViewIds.motion_item, because navigation_bar is never assigned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
