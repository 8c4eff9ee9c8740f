/*
 * Gives typed access to the views of a list screen with a custom navigation bar: cancel and
 * confirm text views, a RecyclerView inside a SwipeRefreshLayout, a title and a status-bar spacer.
 * inflate creates the tree and calls bind. bind checks each of the seven children in the order
 * they are declared. Either every field is filled or a NullPointerException names the first id not
 * found. Unlike the other bindings here, none of its children is wrapped in a nested binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

public final class DeviceSortingBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Plain TextViews act as the two actions, so click handling is attached by callers rather than
   * implied by the type.
   */
  @NonNull
  public final TextView cancelBtn;

  @NonNull
  public final TextView confirmBtn;

  @NonNull
  public final RecyclerView listRv;

  @NonNull
  public final ConstraintLayout navigationBar;

  @NonNull
  public final TextView navigationBarTvTitle;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  /**
   * Kept as a bare View because only its presence and size matter to this binding; nothing typed
   * is read from it.
   */
  @NonNull
  public final View statusBarPlaceholder;

  /**
   * Stores the seven children plus the root exactly as given; bind is the only place that proves
   * they exist.
   */
  public DeviceSortingBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cancelBtn,
                              @NonNull TextView confirmBtn, @NonNull RecyclerView listRv,
                              @NonNull ConstraintLayout navigationBar,
                              @NonNull TextView navigationBarTvTitle,
                              @NonNull SwipeRefreshLayout refreshLayout,
                              @NonNull View statusBarPlaceholder) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.confirmBtn = confirmBtn;
    this.listRv = listRv;
    this.navigationBar = navigationBar;
    this.navigationBarTvTitle = navigationBarTvTitle;
    this.refreshLayout = refreshLayout;
    this.statusBarPlaceholder = statusBarPlaceholder;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceSortingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; doing it here with addView keeps attaching a
    // single step controlled by attachToParent.
    View root = inflater.inflate(com.belvivik.android.store.LayoutResources.fragment_device_sorting, parent, false);
    // Requires a non-null parent when true; with false, parent may be null and only layout
    // parameters are affected.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceSortingBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view so its id can be reported.
    int id;
    missingId: {
      id = com.belvivik.android.store.ViewIds.cancel_btn;
      // Because the lookup is generic, a child with this id that is not a TextView fails with
      // ClassCastException at this assignment.
      TextView cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.confirm_btn;
      TextView confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.list_rv;
      RecyclerView listRv = ViewBindings.findChildViewById(rootView, id);
      if (listRv == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.navigation_bar;
      ConstraintLayout navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.navigation_bar_tv_title;
      TextView navigationBarTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (navigationBarTvTitle == null) {
        break missingId;
      }

      // For example, if the first five lookups succeed and this one fails, id holds
      // refresh_layout, and status_bar_placeholder is never searched.
      id = com.belvivik.android.store.ViewIds.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.status_bar_placeholder;
      View statusBarPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (statusBarPlaceholder == null) {
        break missingId;
      }

      // The cast means the layout's outermost element must be a ConstraintLayout.
      return new DeviceSortingBinding((ConstraintLayout) rootView, cancelBtn, confirmBtn, listRv,
          navigationBar, navigationBarTvTitle, refreshLayout, statusBarPlaceholder);
    }
    // getResourceName turns the numeric id into its readable resource name so the error names the
    // view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
