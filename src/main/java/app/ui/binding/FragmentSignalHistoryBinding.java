/*
 * Holds the views of a layout with a plain View named line, a SignalChartView and a navigation bar
 * under a ConstraintLayout root. inflate creates the tree and passes it to bind. bind resolves
 * line, navigation_bar and stView in that order, wrapping the navigation bar in a
 * NavigationBarBinding. It throws with the resource name of the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.widget.SignalChartView;

import androidx.viewbinding.ViewBindings;

public final class FragmentSignalHistoryBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Held as a plain View, so any view class with this id is accepted.
   */
  @NonNull
  public final View line;

  @NonNull
  public final NavigationBarBinding navigationBar;

  @NonNull
  public final SignalChartView stView;

  public FragmentSignalHistoryBinding(@NonNull ConstraintLayout rootView, @NonNull View line,
      @NonNull NavigationBarBinding navigationBar, @NonNull SignalChartView stView) {
    this.rootView = rootView;
    this.line = line;
    this.navigationBar = navigationBar;
    this.stView = stView;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static FragmentSignalHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the returned view as the layout root; attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(LayoutResources.fragment_signal_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignalHistoryBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.line;
      // There is no cast here, so this lookup can only fail by returning null.
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // The nested bind runs before stView is looked up, so a failure inside the navigation bar is
      // thrown first.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.stView;
      // Throws ClassCastException if this id names a view that is not a SignalChartView.
      SignalChartView stView = (SignalChartView) ViewBindings.findChildViewById(rootView, id);
      if (stView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all three lookups pass.
      return new FragmentSignalHistoryBinding((ConstraintLayout) rootView, line,
          binding_navigationBar, stView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the first missing id by its resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
