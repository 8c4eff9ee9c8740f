/*
 * Binds the fragment_login_history layout: a sign-out-all button, a NavigationBarBinding for the
 * navigation_bar subtree, a RecyclerView, a SwipeRefreshLayout and a TextView. inflate inflates
 * the layout, optionally attaches it, and passes the root to bind. bind resolves the five children
 * in order and returns the holder, or throws naming the first missing id.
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

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.R;

import androidx.viewbinding.ViewBindings;

public final class LoginHistoryBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnSignOutAll;

  @NonNull
  public final NavigationBarBinding navigationBar;

  /**
   * rv and srl are only stored as references; this binding sets no adapter or refresh listener on
   * them.
   */
  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final SwipeRefreshLayout srl;

  @NonNull
  public final TextView tv;

  public LoginHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnSignOutAll, @NonNull NavigationBarBinding navigationBar,
      @NonNull RecyclerView rv, @NonNull SwipeRefreshLayout srl, @NonNull TextView tv) {
    this.rootView = rootView;
    this.btnSignOutAll = btnSignOutAll;
    this.navigationBar = navigationBar;
    this.rv = rv;
    this.srl = srl;
    this.tv = tv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value the layout root; with attachToParent true, parent
    // must be non-null for the addView call.
    View root = inflater.inflate(R.layout.fragment_login_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginHistoryBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its id.
    int id;
    missingId: {
      id = R.id.btn_sign_out_all;
      MaterialButton btnSignOutAll = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnSignOutAll == null) {
        break missingId;
      }

      id = R.id.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // The navigation bar is bound before rv, srl and tv are looked up; if a later lookup fails,
      // that nested binding is discarded along with the thrown exception.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = R.id.rv;
      RecyclerView rv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.srl;
      SwipeRefreshLayout srl = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (srl == null) {
        break missingId;
      }

      id = R.id.tv;
      TextView tv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tv == null) {
        break missingId;
      }

      // Reaching this line means all five children exist; only now is rootView cast to
      // ConstraintLayout.
      return new LoginHistoryBinding((ConstraintLayout) rootView, btnSignOutAll,
          binding_navigationBar, rv, srl, tv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
