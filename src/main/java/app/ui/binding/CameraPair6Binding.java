/*
 * Gives typed references to the views of the fragment_camera_pair6 layout. inflate creates the
 * tree and passes its root to bind, which resolves nine required children in declaration order and
 * turns the header view into a HeaderBarBinding. A binding is returned only when every lookup
 * succeeds; otherwise bind throws with the name of the first id it could not resolve.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.widget.MyZoomSurfaceView;

public final class CameraPair6Binding {
  /**
   * Same object as the view given to bind, narrowed to ConstraintLayout; getRoot exposes it.
   */
  public final ConstraintLayout rootView;

  public final MyZoomSurfaceView callPlayerSv;

  public final MaterialButton continueBtn;

  public final HeaderBarBinding headBar;

  public final ConstraintLayout layoutSetup;

  /**
   * Looked up as a plain View, so a view of any type carrying this id satisfies bind.
   */
  public final View maskView;

  public final ImageView playBtn;

  public final ConstraintLayout step2;

  public final TextView subTitleStep2;

  public final TextView titleStep2;

  public CameraPair6Binding(ConstraintLayout rootView,
      MyZoomSurfaceView callPlayerSv, MaterialButton continueBtn,
      HeaderBarBinding headBar, ConstraintLayout layoutSetup,
      View maskView, ImageView playBtn, ConstraintLayout step2,
      TextView subTitleStep2, TextView titleStep2) {
    this.rootView = rootView;
    this.callPlayerSv = callPlayerSv;
    this.continueBtn = continueBtn;
    this.headBar = headBar;
    this.layoutSetup = layoutSetup;
    this.maskView = maskView;
    this.playBtn = playBtn;
    this.step2 = step2;
    this.subTitleStep2 = subTitleStep2;
    this.titleStep2 = titleStep2;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The parent is passed to the inflater only for layout parameters; attaching happens afterwards
   * through addView, which needs a non-null parent when attachToParent is true.
   */
  public static CameraPair6Binding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.fragment_camera_pair6, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup records its id first, so after a break id identifies the missing view, and the
   * checks after it are skipped.
   */
  public static CameraPair6Binding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.callPlayerSv;
      MyZoomSurfaceView callPlayerSv = ViewBindings.findChildViewById(rootView, id);
      if (callPlayerSv == null) {
        break missingId;
      }

      id = ViewIds.continueBtn;
      MaterialButton continueBtn = ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // The nested header binding is created as soon as its view is found, before the remaining
      // lookups run.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.layout_setup;
      ConstraintLayout layoutSetup = ViewBindings.findChildViewById(rootView, id);
      if (layoutSetup == null) {
        break missingId;
      }

      id = ViewIds.maskView;
      View maskView = ViewBindings.findChildViewById(rootView, id);
      if (maskView == null) {
        break missingId;
      }

      id = ViewIds.playBtn;
      ImageView playBtn = ViewBindings.findChildViewById(rootView, id);
      if (playBtn == null) {
        break missingId;
      }

      id = ViewIds.step2;
      ConstraintLayout step2 = ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = ViewIds.subTitleStep2;
      TextView subTitleStep2 = ViewBindings.findChildViewById(rootView, id);
      if (subTitleStep2 == null) {
        break missingId;
      }

      id = ViewIds.titleStep2;
      TextView titleStep2 = ViewBindings.findChildViewById(rootView, id);
      if (titleStep2 == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast fails with ClassCastException.
      return new CameraPair6Binding((ConstraintLayout) rootView, callPlayerSv, continueBtn,
          binding_headBar, layoutSetup, maskView, playBtn, step2, subTitleStep2, titleStep2);
    }
    // For example, if callPlayerSv is found but continueBtn is not, id still holds
    // ViewIds.continueBtn and the exception names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
