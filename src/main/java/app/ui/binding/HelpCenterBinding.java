/*
 * Binds the required views of R.layout.fragment_help_center: a RecyclerView, an included header
 * wrapped in HeaderBarBinding, a plain View, two RelativeLayouts and a ConstraintLayout. inflate
 * builds the tree and hands it to bind. bind resolves the ids in a fixed order and either returns
 * a binding or throws a NullPointerException naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belvivik.android.store.R;

public final class HelpCenterBinding {
  public final ConstraintLayout rootView;

  public final RecyclerView deviceRv;

  public final HeaderBarBinding headBar;

  /**
   * Kept as a plain View because bind does no cast for it, so any view class under R.id.line1 is
   * accepted.
   */
  public final View line1;

  public final RelativeLayout liveCharRl;

  public final ConstraintLayout liveLayout;

  public final RelativeLayout replaceTl;

  public HelpCenterBinding(ConstraintLayout rootView, RecyclerView deviceRv,
      HeaderBarBinding headBar, View line1, RelativeLayout liveCharRl,
      ConstraintLayout liveLayout, RelativeLayout replaceTl) {
    this.rootView = rootView;
    this.deviceRv = deviceRv;
    this.headBar = headBar;
    this.line1 = line1;
    this.liveCharRl = liveCharRl;
    this.liveLayout = liveLayout;
    this.replaceTl = replaceTl;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static HelpCenterBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_help_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup order deviceRv, headBar, line1, liveCharRl, live_layout, replaceTl decides which id
   * is reported when several are missing.
   */
  public static HelpCenterBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.deviceRv;
      RecyclerView deviceRv = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (deviceRv == null) {
        break missingId;
      }

      id = R.id.headBar;
      View headBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // Built right after its view is found, before line1 and the remaining ids are checked.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = R.id.line1;
      View line1 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.liveCharRl;
      RelativeLayout liveCharRl = (RelativeLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (liveCharRl == null) {
        break missingId;
      }

      // The layout id live_layout maps to the field liveLayout; renaming one does not rename the
      // other.
      id = R.id.live_layout;
      ConstraintLayout liveLayout = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (liveLayout == null) {
        break missingId;
      }

      id = R.id.replaceTl;
      RelativeLayout replaceTl = (RelativeLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (replaceTl == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException after all
      // lookups have passed.
      return new HelpCenterBinding((ConstraintLayout) rootView, deviceRv, binding_headBar, line1,
          liveCharRl, liveLayout, replaceTl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
