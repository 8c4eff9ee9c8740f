/*
 * Gives typed access to the views of LayoutResources.fragment_list. The layout holds two
 * RecyclerViews, a ConstraintLayout Placeholder, two TextViews and an included navigation bar.
 * inflate builds the view tree and bind resolves each child by id in order, wrapping the
 * navigation bar in a NavigationBarBinding. bind either returns an instance with all fields set or
 * throws a NullPointerException naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Placeholder;
import androidx.recyclerview.widget.RecyclerView;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class ListBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView listRv;

  /**
   * A second RecyclerView read from ViewIds.list_time_rv. It and listRv are distinct views, so
   * each needs its own setup from the caller.
   */
  @NonNull
  public final RecyclerView listTimeRv;

  @NonNull
  public final NavigationBarBinding navigationBar;

  /**
   * A ConstraintLayout Placeholder draws nothing itself; it only takes the position for whatever
   * view its content is set to.
   */
  @NonNull
  public final Placeholder placeholderView;

  @NonNull
  public final TextView title2Tv;

  @NonNull
  public final TextView titleTv;

  public ListBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView listRv,
      @NonNull RecyclerView listTimeRv, @NonNull NavigationBarBinding navigationBar,
      @NonNull Placeholder placeholderView, @NonNull TextView title2Tv,
      @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.listRv = listRv;
    this.listTimeRv = listTimeRv;
    this.navigationBar = navigationBar;
    this.placeholderView = placeholderView;
    this.title2Tv = title2Tv;
    this.titleTv = titleTv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent is passed only for layout params. When attachToParent is true it must be non-null for
    // the addView call below.
    View root = inflater.inflate(LayoutResources.fragment_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    // If title2_tv is missing, the first four steps succeed, the break leaves id as
    // ViewIds.title2_tv, and title_tv is never checked.
    missingId: {
      id = ViewIds.list_rv;
      RecyclerView listRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (listRv == null) {
        break missingId;
      }

      id = ViewIds.list_time_rv;
      RecyclerView listTimeRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (listTimeRv == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // The bar is bound right after its lookup. If NavigationBarBinding.bind throws,
      // placeholder_view and the two text views are not looked up.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.placeholder_view;
      // The cast requires this id to belong to a ConstraintLayout Placeholder; another view type
      // raises ClassCastException.
      Placeholder placeholderView = (Placeholder) ViewBindings.findChildViewById(rootView, id);
      if (placeholderView == null) {
        break missingId;
      }

      id = ViewIds.title2_tv;
      TextView title2Tv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title2Tv == null) {
        break missingId;
      }

      id = ViewIds.title_tv;
      TextView titleTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so the layout's top element must be one.
      return new ListBinding((ConstraintLayout) rootView, listRv, listTimeRv, binding_navigationBar,
          placeholderView, title2Tv, titleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The id left from the failed step is turned into its resource name for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
