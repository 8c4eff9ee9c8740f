/*
 * Binds the fragment_security_mode layout: a button, a no-data container, a swipe-refresh layout
 * and a RecyclerView. inflate builds the tree, optionally attaches it, and passes its root to
 * bind. bind resolves each child by id in order and returns the binding, or throws naming the
 * first id with no matching view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class SecurityModeBinding {
  @NonNull
  public final ConstraintLayout root;

  /**
   * Found under ViewIds.createModeBtn, so a missing-view error for this field names createModeBtn,
   * not button.
   */
  @NonNull
  public final MaterialButton button;

  @NonNull
  public final LinearLayout noDataLayout;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  /**
   * Looked up with ViewIds.rv, so errors for this field report that id.
   */
  @NonNull
  public final RecyclerView recyclerView;

  public SecurityModeBinding(@NonNull ConstraintLayout root, @NonNull MaterialButton button,
      @NonNull LinearLayout noDataLayout, @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull RecyclerView recyclerView) {
    this.root = root;
    this.button = button;
    this.noDataLayout = noDataLayout;
    this.refreshLayout = refreshLayout;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static SecurityModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; the parent only provides layout params, and the addView
    // below needs it to be non-null when attachToParent is true.
    View root = inflater.inflate(LayoutResources.fragment_security_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SecurityModeBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = ViewIds.createModeBtn;
      MaterialButton button = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = ViewIds.noDataLayout;
      LinearLayout noDataLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (noDataLayout == null) {
        break missingId;
      }

      id = ViewIds.refreshLayout;
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ViewIds.rv;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root cast assumes a ConstraintLayout; any other root type throws ClassCastException
      // even though all four children were found.
      return new SecurityModeBinding((ConstraintLayout) rootView, button, noDataLayout,
          refreshLayout, recyclerView);
    }
    // For example, if createModeBtn and noDataLayout are found but refreshLayout is not, id still
    // equals ViewIds.refreshLayout and that resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
