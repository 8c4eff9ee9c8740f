/*
 * Gives typed references to the views of the fragment_manager_details layout. inflate builds the
 * tree and passes its root to bind, which resolves six required children in order, including a
 * BarChart, a RecyclerView and two separate ConstraintLayouts, and wraps the header view in a
 * HeaderBarBinding. bind returns only a fully populated binding, or throws naming the first
 * missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.BarChart;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

public final class ManagerDetailsBinding {
  public final ConstraintLayout rootView;

  public final BarChart barChart;

  /**
   * Nested binding made from the header view that bind found.
   */
  public final HeaderBarBinding headBar;

  public final TextView lastDaysTV;

  public final RecyclerView powerManageRecycler;

  /**
   * staticLayout and staticView come from distinct ids even though both are ConstraintLayouts, so
   * neither lookup can satisfy the other.
   */
  public final ConstraintLayout staticLayout;

  public final ConstraintLayout staticView;

  public ManagerDetailsBinding(ConstraintLayout rootView, BarChart barChart,
      HeaderBarBinding headBar, TextView lastDaysTV,
      RecyclerView powerManageRecycler, ConstraintLayout staticLayout,
      ConstraintLayout staticView) {
    this.rootView = rootView;
    this.barChart = barChart;
    this.headBar = headBar;
    this.lastDaysTV = lastDaysTV;
    this.powerManageRecycler = powerManageRecycler;
    this.staticLayout = staticLayout;
    this.staticView = staticView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true the root is added through parent.addView, so parent must be
   * non-null then.
   */
  public static ManagerDetailsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.fragment_manager_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first null lookup breaks out with id still set to that view's id, and the lookups after it
   * never run.
   */
  public static ManagerDetailsBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.barChart;
      BarChart barChart = ViewBindings.findChildViewById(rootView, id);
      if (barChart == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // Created only after the header view is found non-null.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.lastDaysTV;
      TextView lastDaysTV = ViewBindings.findChildViewById(rootView, id);
      if (lastDaysTV == null) {
        break missingId;
      }

      id = ViewIds.powerManageRecycler;
      RecyclerView powerManageRecycler = ViewBindings.findChildViewById(rootView, id);
      if (powerManageRecycler == null) {
        break missingId;
      }

      id = ViewIds.staticLayout;
      ConstraintLayout staticLayout = ViewBindings.findChildViewById(rootView, id);
      if (staticLayout == null) {
        break missingId;
      }

      id = ViewIds.staticView;
      ConstraintLayout staticView = ViewBindings.findChildViewById(rootView, id);
      if (staticView == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root, or the cast throws ClassCastException.
      return new ManagerDetailsBinding((ConstraintLayout) rootView, barChart, binding_headBar,
          lastDaysTV, powerManageRecycler, staticLayout, staticView);
    }
    // For example, if barChart is found but the header view is not, id holds ViewIds.headBar and
    // the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
