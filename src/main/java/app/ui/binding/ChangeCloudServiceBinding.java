/*
 * Gives typed references to the views of the fragment_setting_change_cloud_sevice layout. bind
 * resolves four required children, wrapping the navigation_bar view in a NavigationBarBinding. It
 * returns a binding only when all four exist and otherwise throws with the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

public final class ChangeCloudServiceBinding {
  public final ConstraintLayout rootView;

  public final TextView changeNumberTv;

  public final RecyclerView deviceListRv;

  /**
   * A nested binding built from the view with id navigation_bar, not the raw view.
   */
  public final NavigationBarBinding navigationBar;

  public final TextView numberTv;

  public ChangeCloudServiceBinding(ConstraintLayout rootView,
      TextView changeNumberTv, RecyclerView deviceListRv,
      NavigationBarBinding navigationBar, TextView numberTv) {
    this.rootView = rootView;
    this.changeNumberTv = changeNumberTv;
    this.deviceListRv = deviceListRv;
    this.navigationBar = navigationBar;
    this.numberTv = numberTv;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflation never attaches by itself; addView runs only when attachToParent is true, and then
   * parent must not be null.
   */
  public static ChangeCloudServiceBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.fragment_setting_change_cloud_sevice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in a fixed order, and id always holds the one just tried, which is what the error
   * after the labeled block reports.
   */
  public static ChangeCloudServiceBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.changeNumberTv;
      TextView changeNumberTv = ViewBindings.findChildViewById(rootView, id);
      if (changeNumberTv == null) {
        break missingId;
      }

      id = ViewIds.deviceListRv;
      RecyclerView deviceListRv = ViewBindings.findChildViewById(rootView, id);
      if (deviceListRv == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // Reached only once the navigation bar view is non-null.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.numberTv;
      TextView numberTv = ViewBindings.findChildViewById(rootView, id);
      if (numberTv == null) {
        break missingId;
      }

      return new ChangeCloudServiceBinding((ConstraintLayout) rootView, changeNumberTv,
          deviceListRv, binding_navigationBar, numberTv);
    }
    // For example, if changeNumberTv is found but deviceListRv is not, the message names
    // ViewIds.deviceListRv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
