/*
 * Holds the three views of the device-count setting layout. inflate creates the layout and passes
 * its root to bind. bind looks up minusBtn, numberTv and plusBtn in that order, and either returns
 * a binding with all three or throws for the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

/**
 * Binding for fragment_setting_change_number_of_devices: the minus and plus buttons and the count
 * between them.
 */
public final class ChangeDevicesNumberBinding {
  public final ConstraintLayout rootView;

  public final ImageView minusBtn;

  public final TextView numberTv;

  public final ImageView plusBtn;

  /**
   * Private, so instances come only from bind, which has already checked that no view is null.
   */
  private ChangeDevicesNumberBinding(ConstraintLayout rootView, ImageView minusBtn,
      TextView numberTv, ImageView plusBtn) {
    this.rootView = rootView;
    this.minusBtn = minusBtn;
    this.numberTv = numberTv;
    this.plusBtn = plusBtn;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ChangeDevicesNumberBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached so the parent's layout params still apply; addView below attaches it and
    // needs a non-null parent.
    View root = inflater.inflate(LayoutResources.fragment_setting_change_number_of_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ChangeDevicesNumberBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.minusBtn;
      ImageView minusBtn = ViewBindings.findChildViewById(rootView, id);
      if (minusBtn == null) {
        break missingId;
      }

      id = ViewIds.numberTv;
      TextView numberTv = ViewBindings.findChildViewById(rootView, id);
      if (numberTv == null) {
        break missingId;
      }

      id = ViewIds.plusBtn;
      ImageView plusBtn = ViewBindings.findChildViewById(rootView, id);
      if (plusBtn == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout, even though all three
      // children were found.
      return new ChangeDevicesNumberBinding((ConstraintLayout) rootView, minusBtn, numberTv, plusBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
