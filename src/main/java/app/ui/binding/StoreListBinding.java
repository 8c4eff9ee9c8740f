/*
 * Gives typed access to a store list screen: a SwipeRefreshLayout, a RecyclerView, a status-bar
 * placeholder and a title. inflate creates the tree from its layout resource and passes the root
 * to bind. bind checks the four children in order and throws on the first one missing, naming it
 * by resource name.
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

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class StoreListBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView rv;

  /**
   * Held as a plain View, so bind checks only that it exists; any view class at
   * ViewIds.status_bar_placeholder is accepted.
   */
  @NonNull
  public final View statusBarPlaceholder;

  @NonNull
  public final TextView titleTv;

  public StoreListBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull RecyclerView rv,
      @NonNull View statusBarPlaceholder, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.rv = rv;
    this.statusBarPlaceholder = statusBarPlaceholder;
    this.titleTv = titleTv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout's own root; when attachToParent is
    // true it is added to parent just after.
    View root = inflater.inflate(LayoutResources.fragment_store_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreListBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by its resource name.
    int id;
    // A null lookup breaks out of this labeled block past the return. For example, if
    // refreshLayout is present but rv is absent, id is ViewIds.rv when the throw below runs.
    missingId: {
      id = ViewIds.refreshLayout;
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ViewIds.rv;
      RecyclerView rv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = ViewIds.status_bar_placeholder;
      View statusBarPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (statusBarPlaceholder == null) {
        break missingId;
      }

      id = ViewIds.titleTv;
      TextView titleTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // All four lookups have succeeded here. The cast requires the layout's top view to be a
      // ConstraintLayout.
      return new StoreListBinding((ConstraintLayout) rootView, refreshLayout, rv,
          statusBarPlaceholder, titleTv);
    }
    // Turns the id of the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
