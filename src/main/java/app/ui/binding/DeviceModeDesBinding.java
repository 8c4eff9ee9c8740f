/*
 * Gives typed access to the four views of the device mode description screen. The one-argument
 * inflate builds the layout with no parent, and the three-argument one can attach it. Both end in
 * bind, which finds modeDesTv, modeNameTv, notifiLl and vrLl in that order and throws for the
 * first id with no view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

/**
 * Binding for activity_device_mode_des, written from what DeviceModeDesActivity reads: the mode's
 * name and description and the recording and notification rows.
 */
public final class DeviceModeDesBinding {
  public final ConstraintLayout rootView;

  public final TextView modeDesTv;

  public final TextView modeNameTv;

  public final RelativeLayout notifiLl;

  public final RelativeLayout vrLl;

  private DeviceModeDesBinding(ConstraintLayout rootView, TextView modeDesTv, TextView modeNameTv,
      RelativeLayout notifiLl, RelativeLayout vrLl) {
    this.rootView = rootView;
    this.modeDesTv = modeDesTv;
    this.modeNameTv = modeNameTv;
    this.notifiLl = notifiLl;
    this.vrLl = vrLl;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent no layout params are taken from a container, as fits an activity's content
   * view; attachToParent false keeps the null parent from being used.
   */
  public static DeviceModeDesBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DeviceModeDesBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.activity_device_mode_des, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DeviceModeDesBinding bind(View rootView) {
    int id;
    // id keeps the last id tried, so a break reports exactly the view that was not found; the root
    // is cast only after all four are present.
    missingId: {
      id = ViewIds.modeDesTv;
      TextView modeDesTv = ViewBindings.findChildViewById(rootView, id);
      if (modeDesTv == null) {
        break missingId;
      }

      id = ViewIds.modeNameTv;
      TextView modeNameTv = ViewBindings.findChildViewById(rootView, id);
      if (modeNameTv == null) {
        break missingId;
      }

      id = ViewIds.notifiLl;
      RelativeLayout notifiLl = ViewBindings.findChildViewById(rootView, id);
      if (notifiLl == null) {
        break missingId;
      }

      id = ViewIds.vrLl;
      RelativeLayout vrLl = ViewBindings.findChildViewById(rootView, id);
      if (vrLl == null) {
        break missingId;
      }

      return new DeviceModeDesBinding((ConstraintLayout) rootView, modeDesTv, modeNameTv, notifiLl,
          vrLl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
