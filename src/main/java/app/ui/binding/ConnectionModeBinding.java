/*
 * Holds typed references to the views of the connection-mode fragment layout, so callers reach
 * them without repeated lookups. inflate builds the view tree and passes its root to bind. bind
 * finds each required child by id, wraps the included navigation bar through
 * NavigationBarBinding.bind, and hands everything to the constructor. If any child is missing,
 * binding stops with an exception that names that child's id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class ConnectionModeBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView modeTv;

  @NonNull
  public final ConstraintLayout motionItem;

  @NonNull
  public final TextView motionTv;

  /**
   * Wrapper built from the view under ViewIds.navigation_bar rather than that raw view, so the
   * bar's own children are reached through it.
   */
  @NonNull
  public final NavigationBarBinding navigationBar;

  @NonNull
  public final MaterialButton switchBtn;

  public ConnectionModeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView modeTv,
      @NonNull ConstraintLayout motionItem, @NonNull TextView motionTv,
      @NonNull NavigationBarBinding navigationBar, @NonNull MaterialButton switchBtn) {
    this.rootView = rootView;
    this.modeTv = modeTv;
    this.motionItem = motionItem;
    this.motionTv = motionTv;
    this.navigationBar = navigationBar;
    this.switchBtn = switchBtn;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectionModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's own root rather than parent. parent
    // is still passed so the root gets layout params from it, and attaching is done by hand below.
    View root = inflater.inflate(LayoutResources.fragment_connection_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnectionModeBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by its resource name.
    int id;
    // Leaving this labeled block early skips the return, so control falls through to the throw
    // with id still holding the failed lookup. For example, if modeTv is found but motion_item is
    // not, id is ViewIds.motion_item at the break.
    missingId: {
      id = ViewIds.modeTv;
      TextView modeTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (modeTv == null) {
        break missingId;
      }

      id = ViewIds.motion_item;
      ConstraintLayout motionItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (motionItem == null) {
        break missingId;
      }

      id = ViewIds.motion_tv;
      TextView motionTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (motionTv == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.switchBtn;
      MaterialButton switchBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (switchBtn == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, even after every child was found.
      return new ConnectionModeBinding((ConstraintLayout) rootView, modeTv, motionItem, motionTv,
          binding_navigationBar, switchBtn);
    }
    // Turns the numeric id back into its resource name, so the message shows which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
