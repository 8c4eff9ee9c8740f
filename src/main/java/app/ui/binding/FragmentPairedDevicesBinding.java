/*
 * Holds the views of a list layout: a RecyclerView and a navigation bar under a ConstraintLayout
 * root. inflate creates the tree and defers to bind. bind checks list_rv first and navigation_bar
 * second, wraps the navigation bar in a NavigationBarBinding, and throws with the first id it
 * cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class FragmentPairedDevicesBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Only the RecyclerView is held; no adapter or layout manager is set on it here.
   */
  @NonNull
  public final RecyclerView listRv;

  @NonNull
  public final NavigationBarBinding navigationBar;

  public FragmentPairedDevicesBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView listRv, @NonNull NavigationBarBinding navigationBar) {
    this.rootView = rootView;
    this.listRv = listRv;
    this.navigationBar = navigationBar;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static FragmentPairedDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the returned view as the layout root, with the add done below when asked;
    // that path needs a non-null parent.
    View root = inflater.inflate(LayoutResources.fragment_paired_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPairedDevicesBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.list_rv;
      RecyclerView listRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (listRv == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // Runs after list_rv is found and can throw for the navigation bar's own children.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      // The root is cast to ConstraintLayout only after both lookups pass.
      return new FragmentPairedDevicesBinding((ConstraintLayout) rootView, listRv,
          binding_navigationBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
