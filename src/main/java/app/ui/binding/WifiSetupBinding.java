/*
 * Binds the required views of R.layout.fragment_y0510_pair_3, including an included header wrapped
 * in HeaderBarBinding, a SwipeRefreshLayout, a RecyclerView, a MaterialButton and a text input
 * made of a TextInputLayout and a TextInputEditText. inflate creates that tree and passes it to
 * bind. bind resolves each id in order, builds the header binding as soon as its view is found,
 * and calls the constructor only when all twelve views are present. The class name and the layout
 * name differ, so the link between them exists only on the inflate line.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belvivik.android.store.R;

public final class WifiSetupBinding {
  public final ConstraintLayout rootView;

  /**
   * A nested binding built from the header include, not a plain view.
   */
  public final HeaderBarBinding headBar;

  /**
   * Comes from R.id.layout_wifiName and is distinct from wifiNameLayout, which comes from
   * R.id.wifiNameLayout. Both are ConstraintLayouts, so swapping the two ids would not fail the
   * cast.
   */
  public final ConstraintLayout layoutWifiName;

  public final SwipeRefreshLayout refreshLayout;

  public final TextView tvBody;

  public final TextView tvTitle;

  public final MaterialButton wifiContinueBtn;

  public final TextView wifiFailHint;

  public final TextInputEditText wifiName;

  public final ConstraintLayout wifiNameLayout;

  /**
   * Comes from R.id.wifiNameParent; the edit text wifiName is looked up separately by its own id
   * rather than taken from this layout.
   */
  public final TextInputLayout wifiNameParent;

  public final TextView wifiNameTitle;

  public final RecyclerView wifiRecyclerView;

  public WifiSetupBinding(ConstraintLayout rootView, HeaderBarBinding headBar,
      ConstraintLayout layoutWifiName, SwipeRefreshLayout refreshLayout,
      TextView tvBody, TextView tvTitle, MaterialButton wifiContinueBtn,
      TextView wifiFailHint, TextInputEditText wifiName,
      ConstraintLayout wifiNameLayout, TextInputLayout wifiNameParent,
      TextView wifiNameTitle, RecyclerView wifiRecyclerView) {
    this.rootView = rootView;
    this.headBar = headBar;
    this.layoutWifiName = layoutWifiName;
    this.refreshLayout = refreshLayout;
    this.tvBody = tvBody;
    this.tvTitle = tvTitle;
    this.wifiContinueBtn = wifiContinueBtn;
    this.wifiFailHint = wifiFailHint;
    this.wifiName = wifiName;
    this.wifiNameLayout = wifiNameLayout;
    this.wifiNameParent = wifiNameParent;
    this.wifiNameTitle = wifiNameTitle;
    this.wifiRecyclerView = wifiRecyclerView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static WifiSetupBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated with parent for layout params but not attached; attachment happens only through
    // addView when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_y0510_pair_3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order runs from headBar to wifiRecyclerView, which decides which id is reported when more
   * than one is missing.
   */
  public static WifiSetupBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.headBar;
      View headBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // Built before the remaining ids are checked, so HeaderBarBinding.bind runs even when a
      // later id turns out to be missing.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = R.id.layout_wifiName;
      ConstraintLayout layoutWifiName = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (layoutWifiName == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_body;
      TextView tvBody = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tvBody == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.wifiContinueBtn;
      MaterialButton wifiContinueBtn = (MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (wifiContinueBtn == null) {
        break missingId;
      }

      id = R.id.wifiFailHint;
      TextView wifiFailHint = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (wifiFailHint == null) {
        break missingId;
      }

      id = R.id.wifiName;
      TextInputEditText wifiName = (TextInputEditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (wifiName == null) {
        break missingId;
      }

      id = R.id.wifiNameLayout;
      ConstraintLayout wifiNameLayout = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (wifiNameLayout == null) {
        break missingId;
      }

      id = R.id.wifiNameParent;
      TextInputLayout wifiNameParent = (TextInputLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (wifiNameParent == null) {
        break missingId;
      }

      id = R.id.wifiNameTitle;
      TextView wifiNameTitle = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (wifiNameTitle == null) {
        break missingId;
      }

      id = R.id.wifiRecyclerView;
      RecyclerView wifiRecyclerView = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (wifiRecyclerView == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, otherwise this cast throws ClassCastException.
      return new WifiSetupBinding((ConstraintLayout) rootView, binding_headBar, layoutWifiName,
          refreshLayout, tvBody, tvTitle, wifiContinueBtn, wifiFailHint, wifiName, wifiNameLayout,
          wifiNameParent, wifiNameTitle, wifiRecyclerView);
    }
    // Example: if wifiFailHint is missing, the checks from headBar through wifiContinueBtn pass
    // and id stays R.id.wifiFailHint, so the thrown message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
