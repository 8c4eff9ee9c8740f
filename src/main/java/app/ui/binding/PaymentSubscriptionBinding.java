/*
 * Binds the payment subscription settings screen: a header bar bound as a nested layout, a
 * refreshable container and a list. inflate builds the tree from the layout resource and passes
 * the root to bind. bind fetches the three children in order and constructs the binding, or throws
 * naming the first one it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvivik.android.store.R;

import androidx.viewbinding.ViewBindings;

public final class PaymentSubscriptionBinding {
  public final ConstraintLayout rootView;

  /**
   * A nested binding for the included header layout. Its inner views are reached through it.
   */
  public final HeaderBarBinding headBar;

  public final RecyclerView recyclerView;

  public final SwipeRefreshLayout refreshLayout;

  public PaymentSubscriptionBinding(ConstraintLayout rootView,
      HeaderBarBinding headBar, RecyclerView recyclerView,
      SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.headBar = headBar;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PaymentSubscriptionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the layout root as the returned view for bind, whatever attachToParent
    // says.
    View root = inflater.inflate(R.layout.fragment_setting_payment_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PaymentSubscriptionBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // Header lookups inside HeaderBarBinding.bind run here, before recyclerView and
      // refreshLayout are checked, so a fault in the header layout is reported first.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout throws ClassCastException for any other root type.
      return new PaymentSubscriptionBinding((ConstraintLayout) rootView, binding_headBar,
          recyclerView, refreshLayout);
    }
    // The message names whichever of headBar, recyclerView or refreshLayout was checked last
    // before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
